/*
 * Shows the user's friend list and filters it as the user types in the search field. onCreate sets
 * up a vertical RecyclerView backed by one SearchFriendAdapter, posts a request for the full
 * friend list and schedules the soft keyboard to open. Each text change clears the list: non-empty
 * text posts a search query, and empty text reloads the full list through initData. Both response
 * handlers check the field's current text before filling the adapter, so a reply that arrives
 * after the user has typed something else is dropped.
 */
package com.renbelia.newsapp.ui;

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
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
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
 * 搜索好友Activity
 */

public class SearchFriendActivity extends FragmentActivity implements TextWatcher {
    /**
     * Search field; besides firing onTextChanged, its current text is read in each response
     * handler to decide whether that reply still applies.
     */
    private AutoCompleteTextView textView;

    private RecyclerView search_result_list;
    /**
     * Shared by the full-list load and the search, so whichever reply passes its text check
     * decides what the list shows.
     */
    private SearchFriendAdapter adaptr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_activity);
        // Registers this activity with BwzApplication's activity collection.
        BwzApplication.addActivity(this);

        textView = (AutoCompleteTextView) findViewById(R.id.searchaddress);
        textView.addTextChangedListener(this);

        // 搜索结果
        search_result_list = (RecyclerView) findViewById(R.id.search_result_list);
        // 设置布局对齐 参数2为对齐方式  参数3为是否反转列表   否则结果会很显示不全
        search_result_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adaptr = new SearchFriendAdapter(this);
        // 设置适配器
        search_result_list.setAdapter(adaptr);

        // 返回按钮
        findViewById(R.id.lists_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 分割线
        search_result_list.addItemDecoration(new ListItemDecoration(this
                , 0));

        // 初始化数据
        initData();

        // 打开软键盘
        requestInput();
    }

    // 打开软键盘
    private void requestInput() {
        // One-shot timer: the task cancels the timer after its single run, which ends the timer's
        // thread.
        final Timer timer = new Timer();
        // Runs on the Timer's background thread 500 ms after onCreate, not on the main thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED toggles the keyboard, so if it is already open this call hides it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                timer.cancel();
            }
        }, 500);
    }


    // 加载好友列表
    private void initData() {
        // Only page "0" is requested, so the unfiltered list is whatever the server returns as its
        // first page.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(BwzApplication.activity.getUserId()));
        params.put("page", "0");
        // The trailing true makes HttpUtil Base64-encode user_id three times and, when a uuid is
        // set, add the x-token header.
        HttpUtil.post(BwzApplication.API_SERVER+"/api/friend/getfriendlist", params,
                new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        T.showShort(SearchFriendActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Each map in the parsed JSON array becomes one row in the adapter.
                        List<Map<String, Object>> list = JSON.parseObject(response,
                                new TypeReference<List<Map<String,Object>>>(){});
                        // 搜索框有内容时，列表归搜索结果
                        if (list == null || list.isEmpty() || !TextUtils.isEmpty(textView.getText().toString().trim())) {
                            // A null or empty list leaves the current rows untouched.
                            return;
                        }
                        adaptr.clear();
                        adaptr.addData(list);
                    }
                }, true);

    }

    /**
     * Not used; onTextChanged alone drives the search.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The list is cleared on every keystroke and stays empty until a reply for the current
        // text arrives.
        adaptr.clear();
        // Captured so each callback can compare its query with the field's text on arrival; typing
        // "ab" then "abc" sends two requests, and only the "abc" reply is shown.
        final String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            Map<String, String> param = new HashMap<>();
            // Sent as a string and, because the call passes true, re-encoded by HttpUtil before
            // sending.
            param.put("user_id", ""+BwzApplication.activity.getUserId());
            param.put("param", newText);
            param.put("page", "0");
            HttpUtil.post(BwzApplication.API_SERVER+"/api/friend/searchmyfriend", param, new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    // Clears only if the failed query still matches the field, so a stale failure
                    // cannot wipe a newer result.
                    if(adaptr != null && newText.equals(textView.getText().toString().trim())){
                        adaptr.clear();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    // 只用搜索框当前内容的结果
                    if (!newText.equals(textView.getText().toString().trim())) {
                        return;
                    }
                    List<Map<String, Object>> result = JSON.parseObject(response,
                            new TypeReference<ArrayList<Map<String, Object>>>() {
                            });
                    // Rows are added only when the result has at least one entry and its first map
                    // is non-empty; otherwise the list stays as onTextChanged cleared it.
                    if (result != null && !result.isEmpty()) {
                        Map<String, Object> m = result.get(0);
                        if(!m.isEmpty()){
                            adaptr.clear();
                            adaptr.addData(result);
                        }
                    }
                }
            }, true);
        } else {
            // Empty or whitespace-only text brings back the full friend list.
            initData();
        }
    }


    /**
     * Not used; see onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
