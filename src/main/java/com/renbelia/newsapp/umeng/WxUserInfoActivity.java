/*
 * Fetches the user's WeChat profile through the Umeng share SDK and returns it to the calling
 * activity as an activity result. onCreate reads the "action" extra and starts getPlatformInfo
 * with an AuthListener, and onActivityResult forwards results to UMShareAPI so the SDK can finish
 * that flow. On success the profile map gains copies of three fields under new key names and is
 * returned with result code 4. On error the string "ERROR" is returned with the same code, and on
 * cancel the activity finishes without setting a result.
 */
package com.renbelia.newsapp.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfoActivity extends FragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the authorization screen back to UMShareAPI, which uses it to
        // complete the request started in onCreate.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_user_info_activity);
        // The caller must supply this extra: AuthListener's constructor calls equals on it, so a
        // missing extra throws NullPointerException.
        String action = getIntent().getStringExtra("action");
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new AuthListener(action));
    }

    class AuthListener implements UMAuthListener {
        private boolean isWxLogin;
        AuthListener(String action) {
            // True only for the exact string "login".
            isWxLogin = action.equals("login");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Intent it = new Intent();
            // Copies gender to sex, screen_name to nickname and profile_image_url to headimgurl;
            // the original keys stay in the map.
            data.put("sex", data.get("gender"));
            data.put("nickname", data.get("screen_name"));
            data.put("headimgurl", data.get("profile_image_url"));
            it.putExtra("result", (Serializable) data);
            // Every outcome uses code 4, so callers tell success from error by the "result"
            // extra's type: a map or the string "ERROR".
            setResult(4, it);
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            T.showShort(WxUserInfoActivity.this , "错误" + t);
            isWxLogin = false;
            Intent it = new Intent();
            it.putExtra("result", "ERROR");
            setResult(4, it);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            isWxLogin = false;
            T.showShort(WxUserInfoActivity.this , "取消微信授权");
            // No setResult here, so the caller gets the default cancelled result with no data.
            finish();
        }

        /**
         * Returns the profile unchanged with code 4 when no user is logged in (id 0) and does not
         * finish; otherwise posts the profile, userId and the renamed fields to the bindwx
         * endpoint.
         */
        private void requestBindWx(final Map<String, String> data) {
            int userId = BwzApplication.activity.getUserId();
            if (userId == 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("status", "noLogin");
                    json.put("success", false);

                    Intent it = new Intent();
                    it.putExtra("result", (Serializable) data);
                    setResult(4, it);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                data.put("userId", "" + userId);
                data.put("sex", data.get("gender"));
                data.put("nickname", data.get("screen_name"));
                data.put("headimgurl", data.get("profile_image_url"));
                HttpUtil.post(BwzApplication.API_SERVER + "/api/user/bindwx",
                        data, new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                // Shadows the outer data parameter; the server's parsed reply, not
                                // the profile, becomes the result.
                                HashMap<String, Object> data = JSON.parseObject(response,
                                        new TypeReference<HashMap<String, Object>>() {
                                        });
                                Intent it = new Intent();
                                it.putExtra("result", data);
                                setResult(4, it);
                                finish();
                            }
                            @Override
                            public void onError(okhttp3.Call call, Exception e, int i) {
                                // Failure result: a map with status "error" and success false,
                                // returned with the same code 4.
                                Map<String, Object> json = new HashMap<>();
                                json.put("status", "error");
                                json.put("success", false);
                                Intent it = new Intent();
                                it.putExtra("result", (Serializable) json);
                                setResult(4, it);
                                finish();
                            }
                        });
            }
        }
    }

}
