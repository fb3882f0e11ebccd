/*
 * Wraps OkHttpUtils GET and POST calls so each request carries the same identity headers, and,
 * when the ncry flag is set, a re-encoded user_id and an extra token header. The short overloads
 * default to no params, no callback and ncry false. Both full methods encode the params, call
 * addHeader, then run the request asynchronously through the callback or, without one,
 * synchronously on the calling thread. md5Hex produces the lowercase hex digests used in those
 * headers, and downLoadIMG saves a remote file under BwzApplication.PATH.
 */
package com.renbelia.newsapp.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import com.renbelia.newsapp.BwzApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Call;

import org.apache.cordova.LOG;

/**
 * HTTP请求
 */
@SuppressLint("NewApi")
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public static void get(String url) {
        get(url, null, null);
    }

    public static void get(String url, Callback callbak) {
        get(url, null, callbak);
    }

    public static void get(String url, Map<String, String> params, Callback callbak) {
        get(url, params, callbak, false);
    }

    private static String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(b[i]);
        }
        return sb.toString();
    }

    public static void get(String url, Map<String, String> params, Callback callbak, boolean ncry) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        if (params != null && !params.isEmpty()) {
            // Each pass Base64-encodes the previous pass's text; Base64.DEFAULT appends a line
            // break, which the next pass encodes too.
            if (ncry && params.containsKey("user_id")) {
                // The caller's map is modified in place, so reusing the same map for another ncry
                // call encodes the value again.
                String user_id = params.get("user_id").toString();
                String b64 = new String(Base64.encode(user_id.getBytes(), Base64.DEFAULT));
                String b641 = new String(Base64.encode(b64.getBytes(), Base64.DEFAULT));
                String b642 = new String(Base64.encode(b641.getBytes(), Base64.DEFAULT));
                // For user_id "5" the first pass yields "NQ==" plus a line break.
                params.put("user_id", b642);
            }
            // A null or empty map sends no params and skips the encoding.
            builder.params(params);
        }
        addHeader(builder, ncry);
        if (callbak != null) {
            builder.build().execute(callbak);
        } else {
            try {
                // Without a callback the request blocks the calling thread, the response is closed
                // unread, and only an IOException is logged.
                builder.build().execute().close();
            } catch (IOException e) {
                LOG.e(TAG, "HTTP get ERROR : " + url);
            }
        }
    }

    /**
     * 添加头
     *
     * @param builder
     */
    private static void addHeader(OkHttpRequestBuilder builder, Boolean ncry) {
        // The stored username header is added only when the preference is non-empty.
        String username = PreferenceUtils.getPrefString(BwzApplication.context, "bwz_u_s_e_r", null);
        // 用户信息
        if (!TextUtils.isEmpty(username)) {
            builder.addHeader("bwz_u_s_e_r", username);
        }

        // 设备信息
        builder.addHeader("User-Agent", getUserAgent()
                + " bwz-app-android-v" + BwzApplication.versionName);

        String uuid = BwzApplication.uuid;
        // x-uuid, x-token and x-suy are sent only when a uuid exists; x-token also needs ncry.
        if (!TextUtils.isEmpty(uuid)) {
            // 随机字符串
            String x_uuid = md5Hex(uuid);
            builder.addHeader("x-uuid", x_uuid);

            // 加密请求附加校验 token
            if (ncry) {
                int user_id = BwzApplication.activity.getUserId();
                // Token is the MD5 of uuid, a fixed salt and the current user id, joined in that
                // order.
                builder.addHeader("x-token", md5Hex(uuid + "<SECRET_SALT>" + user_id));
            }

            // 确认用户
            builder.addHeader("x-suy", md5Hex("<SECRET_SALT>" + BwzApplication.activity.getUserId()));
        }

        // IMEI
        builder.addHeader("x-imel", md5Hex(Utils.getImei(BwzApplication.context)));

        // 0 is the default when the preference is unset, and it adds no x-uid header.
        int uid = PreferenceUtils.getPrefInt(BwzApplication.context, "bwz_u_s_e_r_i_d", 0);
        if (uid != 0) {
            builder.addHeader("x-uid", uid + "");
        }
    }

    /**
     * Returns 32 lowercase hex characters, two for each of MD5's 16 digest bytes.
     */
    public static String md5Hex(String str) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these checked exceptions are rethrown
            // unchecked.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Pads values below 0x10 so each byte gives two characters, e.g. 0x0a becomes "0a",
            // not "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    public static void post(String url) {
        post(url, null, null);
    }

    public static void post(String url, Callback callbak) {
        post(url, null, callbak);
    }

    /**
     * Same steps as the full get, but params go into a form body.
     */
    public static void post(String url, Map<String, String> params, Callback callbak, boolean ncry) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null && !params.isEmpty()) {
            if (ncry && params.containsKey("user_id")) {
                String user_id = params.get("user_id").toString();
                String b64 = new String(Base64.encode(user_id.getBytes(), Base64.DEFAULT));
                String b641 = new String(Base64.encode(b64.getBytes(), Base64.DEFAULT));
                String b642 = new String(Base64.encode(b641.getBytes(), Base64.DEFAULT));
                params.put("user_id", b642);
            }
            builder.params(params);
        }
        addHeader(builder, ncry);
        if (callbak != null) {
            builder.build().execute(callbak);
        } else {
            try {
                builder.build().execute().close();
            } catch (IOException e) {
                LOG.e(TAG, "HTTP post ERROR : " + url);
            }
        }
    }

    public static void post(String url, Map<String, String> params, Callback callbak) {
        post(url, params, callbak, false);
    }

    private static String getUserAgent() {
        String userAgent = "";
        // getDefaultUserAgent needs API 17; older devices, or a failing call, fall back to the
        // http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(BwzApplication.context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Asynchronously saves the body at picUrl as a file named imgName inside BwzApplication.PATH.
     */
    public static void downLoadIMG(String picUrl, String imgName) {
        OkHttpUtils
                .get()
                .url(picUrl)
                .build()
                .execute(new FileCallBack(BwzApplication.PATH, imgName) {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(File file, int i) {

                    }
                });
    }
}
