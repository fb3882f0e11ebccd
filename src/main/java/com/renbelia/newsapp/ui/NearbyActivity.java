/*
 * Shows a paged list of recommended users fetched from the server's friend "recusers" endpoint,
 * loading further pages as the user scrolls. onCreate connects the LoadMoreRecyclerView to an
 * AddFriendAdapter and requests page 0. Each load-more callback raises the shared page counter
 * before calling loadData, which posts the user id and page number; a failed load-more lowers it
 * again and keeps the rows already shown. onResume reads a stored
 * "statusflag" preference to mark the last clicked row's add button as pending and disable it.
 */
package com.renbelia.newsapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.AddFriendAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 附近好友
 */
public class NearbyActivity extends FragmentActivity implements View.OnClickListener
{
	private LoadMoreRecyclerView recylerview;
	private LinearLayoutManager mLayoutManager;
	private AddFriendAdapter adaptr;
	private List<Map<String, Object>> list;
	/**
	 * Page index sent with every request; it starts at 0, so the first request sends 0 and the
	 * first load-more sends 1. A failed load-more takes it back.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		BwzApplication.addActivity(this);
		
		recylerview = findViewById(R.id.nearby_result_list);
		findViewById(R.id.nearby_back).setOnClickListener(this);
		
		mLayoutManager = new LinearLayoutManager(this);
		recylerview.setLayoutManager(mLayoutManager);
		recylerview.setHasFixedSize(true);
		adaptr = new AddFriendAdapter(this);
		recylerview.setAdapter(adaptr);
		adaptr.notifyDataSetChanged();

		recylerview.setAutoLoadMoreEnable(true);
		recylerview.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Incremented before loadData reads it, so the request carries the next page
				// rather than repeating the current one.
				page ++;
				loadData();
			}
		});
		loadData();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nearby_back:
				finish();
				break;
		}
	}
	
	private void loadData() {
		Map<String, String> param = new HashMap<>();
		param.put("user_id", "" + BwzApplication.activity.getUserId() );
		param.put("page", "" + page );
		HttpUtil.post(BwzApplication.API_SERVER +  "/api/friend/recusers", param, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// Only a failed first page clears the list; a failed later page keeps the pages
				// already loaded and is asked for again on the next scroll.
				if (adaptr != null && page == 0) {
					adaptr.clear();
				} else if (adaptr != null) {
					page--;
				}
				recylerview.notifyMoreFinish(true);
			}
			@Override
			public void onResponse(String response, int id) {
				Log.e("NearbyActivity", "onResponse:" + response);
				// The body is expected to be a JSON array of objects, each parsed into a map of
				// field name to value.
				list = JSON.parseObject(response, new TypeReference<List<Map<String, Object>>>(){});
				// Page 0 replaces the adapter's rows, while any later page is appended after them.
				if (page == 0) {
					adaptr.setData(list);
				} else {
					adaptr.addData(list);
				}
				// Called after every successful response so the recycler view can end its current
				// load-more cycle.
				recylerview.notifyMoreFinish(true);
			}
		}, true );
	}
	
	@Override
	protected void onResume() {
		
		// The flag is acted on and cleared only when the adapter holds a clicked position other
		// than -1; otherwise it stays set for a later resume.
		boolean flag =PreferenceUtils.getPrefBoolean(this, "statusflag", false);
		if(flag){
			if (adaptr != null) {
				int position = adaptr.clickPosition;
				if (position != -1 && mLayoutManager != null) {
					// Updates the adapter's entry for the clicked row before the flag is cleared
					// and the visible button is relabelled and disabled.
					adaptr.updateList(position,2);
					PreferenceUtils.setPrefBoolean(this, "statusflag", false);

					// A row not laid out now is bound again from the updated entry.
					View row = mLayoutManager.findViewByPosition(position);
					if (row != null) {
						Button bt= (Button) row.findViewById(R.id.addbtn);
						bt.setText("待验证");
						bt.setEnabled(false);
					} else {
						adaptr.notifyItemChanged(position);
					}
				}
			}
		}
		super.onResume();
	}
}
