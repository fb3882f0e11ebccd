/*
 * Lists the videos of one category given as a VideoType argument, fetching pages from the video
 * list endpoint with HttpUtil.post. The page counter is shared by three paths: the first load and
 * a pull-to-refresh reset it and replace the list, while scrolling to the bottom appends the next
 * page. Each successful response advances page by one, and LoadMoreRecyclerView is told through
 * notifyMoreFinish whether another load may start.
 */
package com.renbelia.newsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.VideoListAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.data.VideoModel;
import com.renbelia.newsapp.data.VideoType;
import com.renbelia.newsapp.utils.HttpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 视频模块中一个分类的视频列表
 */
public class VideoTabFragment extends Fragment {
    private LoadMoreRecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    private VideoListAdapter adapter;
    /**
     * Bundle key under which instance() stores the VideoType.
     */
    private static final String ARG_POSITION = "video_position";
    private final String TAG = "VideoTabFragment";

    private VideoType vt;
    /**
     * Next page to request, starting at 0: after a successful first load it is 1, so the next
     * scroll-down requests page 1.
     */
    private int page = 0;

    public VideoTabFragment() {
    }

    public static VideoTabFragment instance(VideoType vt) {
        VideoTabFragment f = new VideoTabFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_POSITION, vt);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by instance(); a fragment built with the bare constructor has
        // none.
        vt = (VideoType) getArguments().getSerializable(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_item_fragment, container, false);
        initView(view);
        // initView must run first, since loadData uses the adapter and list it creates.
        loadData(true);
        initEvent();
        return view;
    }

    private void initView(View view) {
        listView = (LoadMoreRecyclerView) view.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        adapter = new VideoListAdapter(getContext(), getActivity());
        listView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setHasFixedSize(true);
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Resetting page before loadData(true) makes the refresh request the first page
                // again.
                page = 0;
                loadData(true);
            }
        });
        listView.setAutoLoadMoreEnable(true);
        listView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The 100ms delay moves the request out of the scroll callback that triggered it.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page 只在请求成功后增加，失败时下次重试同一页
                        loadData(false);
                    }
                }, 100);
            }
        });
        //避免多次下拉刷新
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true while refreshing swallows list touches, so the user cannot scroll
                // or start another pull until the refresh ends.
                return refreshLayout.isRefreshing();
            }
        });
    }

    public void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing up front leaves the list empty until the response arrives, and it stays
            // empty if the request fails.
            adapter.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("category", "" + vt.getId());

        HttpUtil.post(BwzApplication.API_SERVER + "/api/v2/video/list", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                // 结束这次加载，滑到底部时可以再试
                listView.notifyMoreFinish(true);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, vt.getId() + "   -  response :" + response);
                JSONObject json = JSON.parseObject(response);
                if (json != null) {
                    List<VideoModel> list = JSON.parseArray(json.getString("result"), VideoModel.class);
                    if (isRefresh) {
                        adapter.setData(list);
                    } else {
                        adapter.appendList(list);
                    }
                    // An empty or missing result list stops further load-more calls, while any
                    // non-empty page, say 10 rows, keeps them on.
                    listView.notifyMoreFinish(list != null && !list.isEmpty());
                    refreshLayout.setRefreshing(false);
                    page++;
                } else {
                    // When parsing yields no object, loading stays allowed and page is not
                    // advanced, so the next attempt asks for the same page.
                    listView.notifyMoreFinish(true);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
