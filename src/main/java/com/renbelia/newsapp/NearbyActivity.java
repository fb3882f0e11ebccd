/*
 * Shows the server's recommended users in a list that fetches the next page when the user scrolls
 * to its end. onCreate sets up the list and its adapter, then loads page 0. Each later load raises
 * the shared page counter before calling loadData, whose callbacks either append results or roll
 * the counter back, and then tell the list the load is over. The back button closes the screen.
 */
package com.renbelia.newsapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.adapter.AddFriendAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.utils.HttpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/*
 * 推荐的人
 */
public class NearbyActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Zero-based page number sent with each request; it is raised before a fetch and lowered again
	 * if that fetch fails, so after any finished load it names the last page that loaded.
	 */
	private int page=0;
	private LoadMoreRecyclerView recylerview;
	private AddFriendAdapter adaptr;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		recylerview=(LoadMoreRecyclerView)findViewById(R.id.nearby_result_list);
		findViewById(R.id.nearby_back).setOnClickListener(this);		
		LinearLayoutManager mLayoutManager=new LinearLayoutManager(this);		
		recylerview.setLayoutManager(mLayoutManager);
		recylerview.setHasFixedSize(true);		
		adaptr= new AddFriendAdapter(this);			
		recylerview.setAdapter(adaptr);
		adaptr.notifyDataSetChanged();
		recylerview.setAutoLoadMoreEnable(true);
		recylerview.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			public void onLoadMore() {
				// Raised before the request so loadData sends the next page; for example, after
				// page 0 has loaded, a scroll to the end asks for page 1.
				page++;
				loadData();
			}
		});
		loadData();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void loadData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", BwzApplication.activity.getUserId()+"");
		param.put("page", page+"");
		String url = BwzApplication.API_SERVER + "/api/friend/recusers";
		HttpUtil.post(url, param, new StringCallback() {
			public void onError(Call call, Exception exception, int id) {
				// Only a failed first page empties the list; a failed later page keeps the pages
				// already loaded and is asked for again on the next scroll.
				if(adaptr!=null&&page==0){
					adaptr.clear();
				}else if(adaptr!=null){
					page--;
				}
				// Runs on failure as well as success, so the list always leaves its loading state
				// and a later scroll can start another load.
				recylerview.notifyMoreFinish(true);
			}
			public void onResponse(String response, int id) {
				// Each page is appended after earlier ones; only a failed first page clears.
				List<Map<String, Object>> list = JSON.parseObject(response,new TypeReference<List<Map<String, Object>>>() {});
				adaptr.addData(list);
				recylerview.notifyMoreFinish(true);
			}
		},true);

	}
}
