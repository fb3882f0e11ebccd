/*
 * Lets the user look up another user by mobile number. Each edit to the search field clears the
 * result list. Once the trimmed text passes Utils.isMobile, the number and the current user id are
 * posted to the searchuser endpoint. The reply is parsed as a list of maps and handed to the
 * adapter. A reply whose number no longer matches the field is dropped, and an empty reply shows a
 * toast. The keyboard is opened shortly after the screen starts.
 */
package com.renbelia.newsapp.ui;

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
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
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

/**
 * Registers itself as the search field's TextWatcher, so each change to the text runs
 * onTextChanged, the only callback here that does any work.
 */
public class AddFirendListActivity extends FragmentActivity implements TextWatcher {

    private LoadMoreRecyclerView search_result_list;
    private AddFriendAdapter adaptr;
    private AutoCompleteTextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_search_activity);
        BwzApplication.addActivity(this);
        textView = (AutoCompleteTextView)findViewById(R.id.add_searchaddress);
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
        adaptr = new AddFriendAdapter(this);
        search_result_list.setAdapter(adaptr);

        // Called with false before any result exists; onResponse calls it with true once rows have
        // been set.
        search_result_list.notifyMoreFinish(false);
        requestInput();
    }

    /**
     * Opens the keyboard after a 500 ms delay on a one-shot Timer thread, once the layout has had
     * time to attach the field; the Timer ends its thread after the task.
     */
    private void requestInput() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String newText = s.toString().trim();
        // Clearing first empties the list on every keystroke, including ones that leave a partial
        // number, so rows reappear only for a full mobile number.
        adaptr.clear();
        if (Utils.isMobile(newText)){
            InputMethodManager inputMm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so with the keyboard already up this hides
            // it once a complete number has been typed.
            inputMm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            Map<String, String> param = new HashMap<>();
            // Prefixing an empty string turns the numeric user id into the string value the form
            // map needs.
            param.put("user_id", "" + BwzApplication.activity.getUserId());
            param.put("mobile", newText);
            HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/searchuser", param, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request leaves the list empty; the list was already cleared when
                    // the text changed.
                    if (adaptr != null) {
                        adaptr.clear();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    // A reply for a number no longer in the field is dropped.
                    if (!newText.equals(textView.getText().toString().trim())) {
                        return;
                    }
                    // The anonymous TypeReference keeps the generic element type, so fastjson
                    // builds an ArrayList of maps rather than of raw JSON objects; the null check
                    // below covers a parse that yields nothing.
                    List<Map<String, Object>> list = JSON.parseObject(response, new TypeReference<ArrayList<Map<String, Object>>>() {
                    });
                    if (list != null && !list.isEmpty()) {
                        adaptr.setData(list);
                        // Rows are replaced with setData rather than appended, because each number
                        // gives a single result set.
                        search_result_list.notifyMoreFinish(true);
                    } else {
                        adaptr.clear();
                        // Both a null and an empty list count as no match: the rows are cleared
                        // and a long toast says the user does not exist.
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
