/*
 * Lists the user's red-envelope records, either received or sent depending on the is_get argument,
 * in a paged RecyclerView with swipe refresh and an empty-state text. initData posts the user id
 * stored in preferences and the page number to get_list or grant_list. It then hands the reply's
 * list to the adapter with a flag that says whether this is a refresh. A scroll listener records
 * the last visible position and requests the next page when scrolling stops on the final item
 * while the adapter shows a footer. The refresh path resets page to 0, the load-more path
 * increments it, and a failed load-more steps it back.
 */
package com.renbelia.newsapp.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.RecordAdapter;
import com.renbelia.newsapp.data.RedRecordBean;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的红包 --- 红包记录
 */

public class RedRecordFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        RecordAdapter.setItemListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayoutManager mLayoutManager;
    private RecordAdapter recordAdapter;
    private Context mContext;
    private View mView;
    /**
     * Defaults to true when no arguments are set. It picks the request URL, the adapter's item
     * type and the empty-state text.
     */
    private boolean isGet = true; //true:拆红包，false：发红包
    private TextView tvEmpty;

    private int page = 0;
    private RedRecordBean recordBean;

    /**
     * Replaced by each reply's list, or null when the reply doesn't parse, so it only ever holds
     * the latest page.
     */
    private List<RedRecordBean.RecordItem> recordList = new ArrayList<>();


    public static Fragment instance(boolean isGet) {
        Fragment fragment = new RedRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_get", isGet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // When "is_get" is missing from a non-null Bundle, getBoolean returns false.
            isGet = args.getBoolean("is_get");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_red_record, null);
        initView();
        initData(true);
        return mView;
    }

    private void initView() {
        tvEmpty = (TextView) mView.findViewById(R.id.tv_empty);
        mSwipeRefreshWidget = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycle_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recordAdapter = new RecordAdapter(getContext(), this);
        recordAdapter.setTypeItem(isGet);
        mRecyclerView.setAdapter(recordAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Runs for swipe gestures and from initView, so every refresh restarts at page 0.
        page = 0;
        initData(true);
    }

    private int lastVisibleItem;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Updated on every scroll event, so the idle check below sees the final position
            // reached.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires once scrolling stops with the last adapter position visible and a footer
            // shown. Example: with getItemCount() at 11, it fires when position 10 is the last
            // visible item.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == recordAdapter.getItemCount() && recordAdapter.isShowFooter()) {
                //加载更多
                page++;
                initData(false);
            }
        }
    };

    public void initData(final boolean refresh) {
        // The spinner shows for every request, including load-more pages, and both callbacks clear
        // it first.
        mSwipeRefreshWidget.setRefreshing(true);
        Map<String, String> param = new HashMap<>();
        // The user id comes from preferences, or 0 when absent, and is sent as text. Example: a
        // stored 0 is sent as "0".
        param.put("user_id", "" + PreferenceUtils.getPrefInt(getContext(), "bwz_u_s_e_r_i_d", 0));
        param.put("page", "" + page);
        // Example: isGet true posts to API_SERVER + "/api/package/get_list"; isGet false posts to
        // ".../grant_list".
        String url = BwzApplication.API_SERVER + "/api/package/" + (isGet ? "get_list" : "grant_list");
        HttpUtil.post(url, param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeRefreshWidget.setRefreshing(false);
                if (!refresh) {
                    // Undoes the increment made by the scroll listener, so the next load-more asks
                    // for the same page again. A refresh needs no undo because page is already 0.
                    page--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                mSwipeRefreshWidget.setRefreshing(false);
                Log.d("红包记录：", response);
                // A reply that parses to null counts as an empty page.
                recordBean = JSON.parseObject(response, RedRecordBean.class);
                recordList = recordBean == null ? null : recordBean.getData();
                mRecyclerView.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                // The empty state appears only when a refresh returns no records. An empty later
                // page goes to the adapter instead. For sent records the text and top drawable are
                // replaced; for received records the layout's own text remains.
                if (refresh && (recordList == null || recordList.isEmpty())) {
                    mRecyclerView.setVisibility(View.GONE);
                    if (!isGet) {
                        tvEmpty.setText("手气一直都很好哦");
                        Drawable top = ContextCompat.getDrawable(tvEmpty.getContext(), R.drawable.img_give_empty);
                        tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    }
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    // The adapter receives the refresh flag: true on a refresh and false for
                    // load-more pages.
                    recordAdapter.update(recordList, refresh);
                }
            }
        });
    }

    @Override
    public void onItemListener(int id) {
    }
}
