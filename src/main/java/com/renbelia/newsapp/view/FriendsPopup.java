/*
 * Provides a bottom popup with a delete action and a cancel action for removing one friend.
 * Tapping delete dismisses the popup, posts the current user id and the friend id to the
 * remove-friend endpoint, and reports the result. A network error or a false success flag shows a
 * toast, while success sends a message with what set to 1 to the handler passed to the
 * constructor. Both actions also swap their background colour on press and release through touch
 * listeners that leave click handling intact.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 删除好友 排除的底部Popup
 */
public class FriendsPopup extends BottomPopup<Void> {

    /**
     * Must be non-null, since it receives the what == 1 message after a successful removal.
     */
    private Handler mHandler;

    /**
     * friendId is sent as fid.
     */
    public FriendsPopup(Context context, int friendId, Handler handler) {
        super(context, friendId);
        mHandler = handler;
    }

    @Override
    protected View generateCustomView(final int friendId) {
        View root = View.inflate(context, R.layout.popup_bottom_delete, null);


        View delete = root.findViewById(R.id.pwb_delete);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Both values are sent as strings; for example, user 7 removing friend 42 posts
                // user_id=7 and fid=42.
                Map<String, String> param = new HashMap<>();
                param.put("user_id", BwzApplication.activity.getUserId() + "");
                param.put("fid", friendId + "");
                HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/removefriend", param, new StringCallback() {
                    @Override public void onError(Call call, Exception e, int i) {
                        Log.e("删除好友", "" + e);
                        T.showLong(FriendsPopup.this.context, "删除好友失败");
                    }

                    @Override public void onResponse(String response, int i) {
                        // A null or empty parse result produces neither a toast nor a message, so
                        // the popup simply stays closed.
                        Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
                        if (map != null && !map.isEmpty()) {
                            boolean success = (Boolean) map.get("success");
                            if (!success) {
                                T.showLong(FriendsPopup.this.context, "删除好友失败");
                            } else {
                                // what == 1 is the only success signal, and the handler delivers
                                // it on the thread of its own looper.
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }

                        }
                    }
                }, true);
            }
        });
        delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下去
                    tv.setBackgroundResource(R.color.white);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //离开
                    tv.setBackgroundResource(R.color.btn_bg_pressed_color);
                }
                // Returning false lets the touch continue to the click listener, so the colour
                // change does not swallow the tap.
                return false;
            }
        });

        // Cancel only dismisses the popup; no request is sent.
        View cancel = root.findViewById(R.id.pwb_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下去
                    tv.setBackgroundResource(R.color.white);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //离开
                    tv.setBackgroundResource(R.color.btn_bg_pressed_color);
                }
                return false;
            }
        });

        return root;
    }

}
