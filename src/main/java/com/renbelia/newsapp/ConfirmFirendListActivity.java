/*
 * Shows the friend requests the user has sent, loaded page by page, with buttons to leave, open
 * the add-friend search or open the nearby screen. loadData posts the current page, and the list's
 * load-more callback bumps page and calls loadData again. Each non-empty reply is appended to the
 * adapter. The empty-tip view is hidden at start and shown whenever the adapter ends up with no
 * rows.
 */
package com.renbelia.newsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.umeng.socialize.utils.Log;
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
	private final String TAG = "ConfirmFirendListActivity";
	private LoadMoreRecyclerView recylerview;
	private ConfirmFirendAdapter adaptr;
	private LinearLayout empty_tips;
	/**
	 * The first request sends page 0, and each load-more adds one before fetching, so pages go 0,
	 * 1, 2, and so on; a failed load-more takes it back.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_firendlist_activity);
		recylerview = (LoadMoreRecyclerView) findViewById(R.id.confirm_result_list);

		findViewById(R.id.confirm_back).setOnClickListener(this);
		findViewById(R.id.confirm_addFriend).setOnClickListener(this);
		findViewById(R.id.confirm_toNearby).setOnClickListener(this);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recylerview.setLayoutManager(mLayoutManager);
		recylerview.setHasFixedSize(true);
		// With auto load-more on, scrolling to the end fires onLoadMore, which depends on page and
		// loadData sharing the one counter.
		recylerview.setAutoLoadMoreEnable(true);
		adaptr = new ConfirmFirendAdapter(this);
		recylerview.setAdapter(adaptr);

		empty_tips = (LinearLayout) this.findViewById(R.id.empty_tips);
		empty_tips.setVisibility(View.GONE);
		// The first request goes out before the load-more listener is set, so it is always sent
		// with page 0.
		loadData();

		recylerview.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				loadData();
			}
		});
		recylerview.addItemDecoration(new ListItemDecoration(this, 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_back:
			finish();
			break;
		case R.id.confirm_addFriend:
			Intent intent = new Intent(this, AddFirendListActivity.class);
			startActivity(intent);
			break;
		case R.id.confirm_toNearby:
			Intent intent2 = new Intent(this, NearbyActivity.class);
			startActivity(intent2);
			break;
		}
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Both values are sent as strings. page is read when the request is built, so a later
		// increment does not change a request already sent.
		params.put("user_id", "" + BwzApplication.activity.getUserId() + "");
		params.put("page", "" + page + "");
		String url = BwzApplication.API_SERVER + "/api/friend/getsendfriendlist";
		HttpUtil.post(url, params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				if (adaptr != null) {
					// Only a failed first page wipes the list and shows the empty tip; a failed
					// later page keeps the rows and is asked for again on the next scroll.
					if (page > 0) {
						page--;
						recylerview.notifyMoreFinish(true);
					} else {
						adaptr.clear();
						empty_tips.setVisibility(View.VISIBLE);
					}
					T.showShort(ConfirmFirendListActivity.this, "网络异常");
				}
			}

			@Override
			public void onResponse(String response, int id) {
				Log.d(TAG, response);
				List<Map<String, Object>> list  = JSON.parseObject(response,new TypeReference<List<Map<String, Object>>>() {});
				if (list != null && !list.isEmpty()) {
					// Rows are appended, never replaced, so each page adds to those already shown.
					// notifyMoreFinish(true) is called only when rows came back.
					adaptr.appendData(list);
					recylerview.notifyMoreFinish(true);
				}
				// This is checked after every reply. An empty first page shows the tip, while an
				// empty later page leaves it hidden because the earlier rows remain.
				empty_tips.setVisibility((adaptr.getData() == null || adaptr.getData().isEmpty()) ? View.VISIBLE : View.GONE);
			}
		}, true);
	}

}
