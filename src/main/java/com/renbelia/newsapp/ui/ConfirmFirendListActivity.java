/*
 * Shows a paged list fetched from the getsendfriendlist endpoint for the current user. Page 0
 * loads on create; each load-more raises the page and appends the next page's rows. The adapter's
 * add callback records a status string. finish returns that string in the "status" extra with
 * result code 5445, so the opening screen learns whether anything changed. An empty view is shown
 * whenever the adapter holds no rows after a load.
 */
package com.renbelia.newsapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.ConfirmFirendAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.view.ListItemDecoration;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ConfirmFirendListActivity extends FragmentActivity implements View.OnClickListener {

    private final String TAG="ConfirmFirendListActivity";
    private LoadMoreRecyclerView recylerview;
    private ConfirmFirendAdapter adaptr;
    /**
     * Starts as "noRefresh" and is replaced by the adapter callback, with the latest call winning;
     * finish sends whatever value it holds at exit.
     */
    private String status = "noRefresh";
    /**
     * Page numbers start at 0 and go up by one for each load-more; a failed load-more rolls it
     * back, so the next scroll asks for the same page again.
     */
    private int page = 0;
    private LinearLayout empty_tips;

    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_firendlist_activity);
        BwzApplication.addActivity(this);
        recylerview = (LoadMoreRecyclerView) findViewById(R.id.confirm_result_list);

        findViewById(R.id.confirm_back).setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recylerview.setLayoutManager(mLayoutManager);
        recylerview.setHasFixedSize(true);
        // With auto load-more on, scrolling to the end calls the listener below, which raises the
        // page and loads it.
        recylerview.setAutoLoadMoreEnable(true);
        adaptr = new ConfirmFirendAdapter(this);
        recylerview.setAdapter(adaptr);

        empty_tips = (LinearLayout) findViewById(R.id.empty_tips);
        empty_tips.setVisibility(View.GONE);

        loadingLayout = (RelativeLayout) findViewById(R.id.confirmLoadingLayout);

        // The first request goes out with page 0 before the load-more listener is registered.
        loadData();

        recylerview.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before loading so loadData sends the next number, e.g. 1 after the first
                // page; a failed request lowers it back.
                page++;
                loadData();
            }
        });

        recylerview.addItemDecoration(new ListItemDecoration(this, 0));

        adaptr.setAddListener(new ConfirmFirendAdapter.ConfirmFirendListener() {
            @Override
            public void onAdd(Integer uid , String sta) {
                status = sta;
            }
        });
    }

    @Override
    public void finish() {
        Intent it = new Intent();
        it.putExtra("status", status);
        // setResult must run before super.finish for the result to reach the calling activity.
        setResult(5445, it);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_back:
                finish();
                break;
        }
    }

    private void loadData(){
        // The loading overlay is shown for every request and hidden again in both callbacks.
        loadingLayout.setVisibility(View.VISIBLE);
        Map<String, String> param = new HashMap<>();
        param.put("user_id", "" + BwzApplication.activity.getUserId());
        param.put("page" , "" +page);
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/getsendfriendlist", param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingLayout.setVisibility(View.GONE);
                if(adaptr != null){
                    // Only a failed first page clears the list and shows the empty view; a failed
                    // later page keeps the rows already shown.
                    if (page > 0) {
                        page--;
                        recylerview.notifyMoreFinish(true);
                    } else {
                        adaptr.clear();
                        empty_tips.setVisibility(View.VISIBLE);
                    }
                    T.showShort(ConfirmFirendListActivity.this,"网络异常");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                loadingLayout.setVisibility(View.GONE);
                // The reply is expected to be a JSON array of objects, each becoming one map row.
                List<Map<String, Object>> list = JSON.parseObject(response, new TypeReference<List<Map<String, Object>>>() {
                });
                // A null or empty page appends nothing and leaves the page number where it is.
                if (list != null && !list.isEmpty()) {
                    adaptr.appendData(list);
                    recylerview.notifyMoreFinish(true);
                }

                // The empty view depends on all rows loaded so far, so it shows only when nothing
                // has ever been added, e.g. an empty first page, not when a later page is empty.
                empty_tips.setVisibility(adaptr.getData() == null || adaptr.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

        },true);
    }
}
