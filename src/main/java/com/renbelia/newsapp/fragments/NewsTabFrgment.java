/*
 * Shows one content category's news feed in a load-more RecyclerView with pull-to-refresh, plus a
 * floating image that moves between two positions and opens ChoiceEnvelopeActivity. The
 * ContentType given to instance() is kept in the fragment arguments and read in onCreate. Its id
 * selects the category for every request. loadData posts the page, the category and a saved batch
 * uid. It then replaces or appends the adapter's data, stores the uid from the reply in
 * preferences and advances page. The refresh listener resets page to 0, and the load-more path
 * requests whatever page the last successful reply left.
 */
package com.renbelia.newsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.NewAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.data.ContentType;
import com.renbelia.newsapp.data.NewResultBean;
import com.renbelia.newsapp.ui.ChoiceEnvelopeActivity;
import com.renbelia.newsapp.utils.AnimationUtil;
import com.renbelia.newsapp.utils.DensityUtil;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 主页模块（新闻或视频）的主Fragment ， 对应 首页的热点和视频部分
 */
public class NewsTabFrgment extends Fragment implements View.OnClickListener {
    private LoadMoreRecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    private NewAdapter adapter;
    /**
     * Arguments key for the serialized ContentType; instance writes it and onCreate reads it.
     */
    private static final String ARG_POSITION = "news_position";
    private final String TAG = "NewsTabFrgment";

    private ContentType ct;
    /**
     * The next page to request. It only advances after a reply parses, so a failed request retries
     * the same page.
     */
    private int page = 0;

    private ImageView iv_start_red;
    private RelativeLayout layout_red;
    private int redstart_state = 0; //0：在右下角， 1：回到原位置

    /**
     * The public no-arg constructor lets the system re-create the fragment. The arguments set
     * through instance() are restored with it.
     */
    public NewsTabFrgment() {
    }

    public static NewsTabFrgment instance(ContentType ct) {
        NewsTabFrgment f = new NewsTabFrgment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_POSITION, ct);

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Expects the fragment to be built through instance(), because ct is dereferenced in every
        // loadData call.
        ct = (ContentType) getArguments().getSerializable(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_item_fragment, null);
        initView(view);
        loadData(true);
        initEvent();
        return view;
    }

    private void initView(View view) {
        listView = (LoadMoreRecyclerView) view.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        adapter = new NewAdapter(getContext(), getActivity());
        listView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setHasFixedSize(true);

        iv_start_red = (ImageView) view.findViewById(R.id.id_iv_start_red);
        layout_red = (RelativeLayout) view.findViewById(R.id.layout_red);
        iv_start_red.setOnClickListener(this);
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Resets page before the refreshing load, and loadData(true) empties the adapter
                // immediately.
                page = 0;
                loadData(true);

            }
        });
        listView.setAutoLoadMoreEnable(true);
        listView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 100 ms post moves the request out of the load-more callback. It uses
                        // the current page, which the last successful reply already advanced.
                        loadData(false);
                    }
                }, 100);

            }
        });
        //避免多次下拉刷新
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes touches while the refresh spinner shows, and passes them through
                // otherwise.
                return refreshLayout.isRefreshing();
            }
        });

    }


    public void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // The adapter is cleared before the request is sent. The list therefore stays empty
            // until the reply arrives, and stays empty if the request fails.
            adapter.clear();
        }
        // The batch uid saved from an earlier reply, or "" when none is stored. It is sent as
        // "uid" only when it is non-empty.
        final String news_data_uid = PreferenceUtils.getPrefString(getActivity(), "news_data_uid", "");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // A ContentType id of -1 omits the category parameter entirely.
        if (ct.getId() != -1) {
            params.put("category", "" + ct.getId());
        }
        if (!Utils.isEmpty(news_data_uid)) {
            params.put("uid", news_data_uid);
        }

        HttpUtil.post("http://news.example/api/v2/content/list", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                // notifyMoreFinish(true) and clearing the spinner run on every outcome: on error,
                // on a parsed reply and on a null parse.
                listView.notifyMoreFinish(true);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, ct.getId() + "   -  response :" + response);

                NewResultBean newResultBean = JSON.parseObject(response, NewResultBean.class);
                if (newResultBean != null) {
                    List<BaseNewsModel> list = newResultBean.getResult();
                    // The saved uid is overwritten unless it is non-empty and equals the reply's
                    // uid. Example: saved "" means the reply's uid is stored; saved "a" with reply
                    // "a" leaves the preference as it is.
                    if (!news_data_uid.equals("") && newResultBean.getUid().equals(news_data_uid)) {
                        //已经是同一批数据
                    } else {
                        // Writes through the application context, which doesn't depend on this
                        // fragment still being attached.
                        PreferenceUtils.setPrefString(BwzApplication.context, "news_data_uid", newResultBean.getUid());
                    }

                    if (isRefresh) {
                        adapter.setData(list);
                    } else {
                        adapter.appendList(list);
                    }
                    listView.notifyMoreFinish(true);
                    refreshLayout.setRefreshing(false);
                    // Advances only here, after a non-null parse, so the next load-more asks for
                    // the following page.
                    page++;
                } else {
                    listView.notifyMoreFinish(true);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_start_red://点击直接抢
                // The image alternates between two layouts on each tap. Starting from state 0, the
                // first tap only moves it and sets state 1. The second tap moves it back, sets
                // state 0 and opens ChoiceEnvelopeActivity, so the activity opens on every second
                // tap.
                if (redstart_state == 0) {
                    // Copies the current layout params before changing the margins. The 10 is in
                    // raw pixels, while the top margin in the other branch is converted from 20 dp
                    // by DensityUtil.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iv_start_red.getLayoutParams());
                    lp.setMargins(0, 0, 10, 0);
                    iv_start_red.setLayoutParams(lp);
                    iv_start_red.setAnimation(AnimationUtil.moveToViewLocation());
                    redstart_state = 1; //精灵回到原位置
                } else if (redstart_state == 1) {
                    //开始运动
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iv_start_red.getLayoutParams());
                    int top_px = DensityUtil.dip2px(getActivity(), 20.0F);
                    lp.setMargins(0, top_px, 10, 0);
                    iv_start_red.setLayoutParams(lp);
                    redstart_state = 0;  //精灵转到右下角
                    iv_start_red.setAnimation(AnimationUtil.moveToViewLocation());
                    Intent intent = new Intent(getActivity(), ChoiceEnvelopeActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }
}
