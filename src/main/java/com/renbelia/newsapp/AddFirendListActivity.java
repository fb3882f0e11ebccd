/*
 * Searches for a user by mobile number as it is typed and lists the match. onCreate makes this
 * activity the search field's TextWatcher, sets up the result list and shows the keyboard after a
 * delay. Every edit clears the list. Only text that passes Utils.isMobile sends a POST to the
 * friend search endpoint, and its reply fills the adapter unless the field has changed since the
 * request went out.
 */
package com.renbelia.newsapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.adapter.AddFriendAdapter;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class AddFirendListActivity extends FragmentActivity implements
		TextWatcher {
	private AutoCompleteTextView textView;
	private LoadMoreRecyclerView search_result_list;
	private AddFriendAdapter adaptr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_search_activity);
		// The activity registers itself as the listener, so onTextChanged runs on every keystroke,
		// including the ones that clear the field.
		textView = (AutoCompleteTextView) findViewById(R.id.add_searchaddress);
		textView.addTextChangedListener(this);
		search_result_list = (LoadMoreRecyclerView) findViewById(R.id.add_search_result_list);
		findViewById(R.id.add_lists_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		search_result_list.setLayoutManager(mLayoutManager);
		search_result_list.setHasFixedSize(true);
		// The adapter starts empty. setData in the response callback replaces its rows, and clear
		// empties it on every edit and on any failure.
		adaptr = new AddFriendAdapter(this);
		search_result_list.setAdapter(adaptr);
		search_result_list.notifyMoreFinish(false);
		requestInput();
	}

	
    /**
     * The keyboard is shown 500 ms later rather than at once, giving the window time to come up
     * first. The Timer ends its thread after the task, and the toggle runs off the main thread.
     */
    private void requestInput() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                		textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                timer.cancel();
            }
        }, 500);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming means spaces around the number don't stop it from matching, and the same
		// trimmed form is compared again when the reply arrives.
		final String newText = s.toString().trim();
		// The list is cleared before the check, so an edit that does not form a valid number
		// leaves it empty and sends no request.
		adaptr.clear();
		if(Utils.isMobile(newText)){
			
			 // toggleSoftInput flips the keyboard's current state, so if the keyboard is showing,
			 // a complete number closes it.
			 InputMethodManager inputManager = (InputMethodManager)
                     textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
             inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			Map<String, String> params = new HashMap<String, String>();
			// The user id and number are sent as strings. The id is read from the application's
			// main activity at the moment the request is built.
			params.put("user_id",""+BwzApplication.activity.getUserId()+"");
			params.put("mobile",""+newText+"");
			String url = BwzApplication.API_SERVER+"/api/friend/searchuser";
			HttpUtil.post(url, params, new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					if(adaptr != null){
						adaptr.clear();
					}
				}
				@Override
				public void onResponse(String response, int id) {
					// A reply for a number no longer in the field is dropped.
					if(!newText.equals(textView.getText().toString().trim())){
						return;
					}
					// The body is parsed as a JSON array of objects. An empty array and a null
					// result both fall to the else branch, which empties the list and shows a
					// toast.
					List<Map<String, Object>> list = JSON.parseObject(response,new TypeReference<ArrayList<Map<String, Object>>>() {});
					if(list != null && !list.isEmpty()){
						adaptr.setData(list);
						search_result_list.notifyMoreFinish(true);
					}else{
						adaptr.clear();
						T.showLong(AddFirendListActivity.this, "该用户不存在");
					}
				}
			}, true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
