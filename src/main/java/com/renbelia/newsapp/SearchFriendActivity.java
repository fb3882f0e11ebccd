package com.renbelia.newsapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.adapter.SearchFriendAdapter;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.view.ListItemDecoration;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Friend search screen: shows the first page of the user's friends, then replaces it with server
 * matches as the query text changes.
 */
public class SearchFriendActivity extends FragmentActivity implements TextWatcher{
	private SearchFriendAdapter adaptr;
	private AutoCompleteTextView textView;
	private RecyclerView search_result_list;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_activity);
		textView = (AutoCompleteTextView) findViewById(R.id.searchaddress);
		textView.addTextChangedListener(this);
		search_result_list = (RecyclerView) findViewById(R.id.search_result_list);
		search_result_list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
		adaptr=new SearchFriendAdapter(this);
		search_result_list.setAdapter(adaptr);
		findViewById(R.id.lists_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFriendActivity.this.finish();
			}
		});
		// Adds the list divider decoration, with 0 passed as its second argument.
		search_result_list.addItemDecoration( new ListItemDecoration(this, 0));
		initData();
		requestInput();
	}
	// shows the soft keyboard shortly after the screen opens
	private void requestInput(){
		// The 500 ms delay lets the screen lay out before the keyboard is forced open; the Timer
		// runs once and then ends its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						timer.cancel();
					}
				}, 500);
	}
	private void initData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(BwzApplication.activity.getUserId()));
		// Only page 0 is requested here; this screen never loads more pages.
		params.put("page", "0");
		String url = BwzApplication.API_SERVER + "/api/friend/getfriendlist";
		HttpUtil.post(url, params, new StringCallback() {
			public void onError(Call call, Exception e, int id) {
				T.showShort(SearchFriendActivity.this, "网络异常，请稍后再试");
			}
			public void onResponse(String response, int id) {
				List<Map<String, Object>> list=JSON.parseObject(response, new TypeReference<List<Map<String, Object>>>() {});
				// An empty or null reply leaves the list as it is, and so does a reply that comes
				// after a query was typed (the list then holds the query's results).
				if(list!=null&&!list.isEmpty()&&TextUtils.isEmpty(textView.getText().toString().trim())){
					adaptr.clear();
					adaptr.addData(list);
				}
			}
		},true);
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke clears the list first; an empty or whitespace-only query loads the
		// initial friend list again.
		adaptr.clear();
		final String newText = s.toString().trim();
		if (!TextUtils.isEmpty(newText)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", BwzApplication.activity.getUserId()+"");
			param.put("param", newText);
			param.put("page", "0");
			// One request per text change with no debounce; replies can arrive out of order, so
			// only a reply for the text still in the box is shown.
			String url = BwzApplication.API_SERVER + "/api/friend/searchmyfriend";
			HttpUtil.post(url, param, new StringCallback() {
				public void onError(Call call, Exception exception, int id) {
					if(adaptr!=null&&newText.equals(textView.getText().toString().trim())){
						adaptr.clear();
					}
				}
				public void onResponse(String response, int id) {
					List<Map<String, Object>> list = JSON.parseObject(response,new TypeReference<ArrayList<Map<String, Object>>>() {});
					if(list==null||list.isEmpty()||!newText.equals(textView.getText().toString().trim())){
						return;
					}
					Map<String,Object> first=list.get(0);
					// A reply whose first entry is an empty map is treated as no results.
					if(first.isEmpty()){
						return;
					}
					adaptr.clear();
					adaptr.addData(list);
				}
			},true);
		} else {
			initData();
		}
	}
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	public void afterTextChanged(Editable s) {}
}
