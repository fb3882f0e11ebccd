/*
 * Shows a news article in a Cordova web view, with share buttons and reading-time tracking.
 * onCreate sets up the views, loads the URL from the intent and keeps the article model, whose
 * item_type decides which features apply. For item_type 1, onMessage watches page-finished events
 * to start timing and to notice moves to another article inside the page, and onPause closes the
 * current reading span. Each span is saved through dbPostData into a local "remain" table, keyed
 * by content_id. When that table already holds five or more rows, the first five are posted to the
 * report endpoint and the table is emptied. The "content_id" preference names the article being
 * timed and is shared by initData (which clears it), onMessage and onPause.
 */
package com.renbelia.newsapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMShareAPI;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.data.RemainBean;
import com.renbelia.newsapp.db.DBHelper;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.utils.ShareTest;
import com.renbelia.newsapp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DetailActivity extends CordovaActivity {

    // 校验上传的类型
    private static final int POST_TYPE2 = 2;

    private Button bt_share;

    /**
     * Article passed in the intent; item_type 1 turns on reading-time tracking and item_type 2
     * hides the share controls.
     */
    private BaseNewsModel model;
    /**
     * Id handed to the share dialog; it starts as the model's id and follows articles opened
     * inside the page.
     */
    private String share_content_id;

    private Context context;
    private SystemWebView webView;
    private SystemWebViewEngine systemWebViewEngine;

    private CordovaWebViewImpl cordovaWebView;
    private ImageView moreButton;
    /**
     * Stored user id as text; it is "0" when none is stored, and then dbPostData saves nothing.
     */
    private String user_id;

    /**
     * Time the activity was set up; onPause measures from here when the normal span does not fit
     * in an int.
     */
    private long normalTime;


    /**
     * Start of the current reading span; it is reset on resume, when the intent URL finishes
     * loading, and at each switch to another article.
     */
    private long intoTime;
    private long outoTime;

    private String url;


    private ShareTest shareTest;

    /**
     * Needs initData to have run first, because moreButton and bt_share are looked up there; both
     * buttons open the same share panel.
     */
    public void initEvent() {
        ImageButton btn = (ImageButton) findViewById(R.id.back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePanel();
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePanel();
            }
        });
    }

    public void showSharePanel() {
        shareTest.showShareDialg(share_content_id);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState The current activity state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity);
        context = getApplicationContext();
        // Registers this activity with BwzApplication's activity list.
        BwzApplication.addActivity(this);
        // initData must run before load: it builds systemWebViewEngine, which makeWebView needs
        // when CordovaActivity.loadUrl creates the web view.
        initData();
        load();
        initEvent();
    }

    private void initData() {
        BwzApplication.detailActivity = this;
        // Drops the id left over from an earlier article, so a stale id is never timed here.
        PreferenceUtils.removePref(context, "content_id");
        normalTime = System.currentTimeMillis();
        intoTime = System.currentTimeMillis(); // 初始化第一篇文章的时间


        webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        systemWebViewEngine = new SystemWebViewEngine(webView);
        bt_share = (Button) findViewById(R.id.bt_share);
        moreButton = (ImageButton) findViewById(R.id.more);
        // The id is stored as an int preference, defaulting to 0.
        user_id = String.valueOf(PreferenceUtils.getPrefInt(context, "bwz_u_s_e_r_i_d", 0));


        shareTest = new ShareTest(DetailActivity.this);
        shareTest.initShare();
    }

    private void load() {
        /**
         * 根据不同的新闻类型展示不同的结果
         */


        url = getIntent().getStringExtra("url");
        Log.d("FXT", "地址：" + url);
        // An empty URL closes the screen before anything is loaded or the model is read.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (!url.startsWith("file") && !url.startsWith("http")) {
                url = "http://" + url;
            }
            loadUrl(url);


            BaseNewsModel model = (BaseNewsModel) getIntent().getSerializableExtra("model");
            // setModel makes the more button visible; for item_type 2 it is hidden again just
            // below.
            setModel(model);
            // 如果是广告的话，去掉右上角的更多
            if (model.getItem_type() == 2) {
                moreButton.setVisibility(View.INVISIBLE);
                bt_share.setVisibility(View.GONE);

            }
            share_content_id = model.getId();


        }

    }

    /**
     * Shows the more button when a model is given and removes it from the layout when the model is
     * null.
     */
    public void setModel(BaseNewsModel model) {
        this.model = model;
        if (moreButton != null)
            moreButton.setVisibility(View.VISIBLE);
        if (model == null && moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

    }

    /**
     * Overridden so the layout set in onCreate stays as content view; only scrollbar style and
     * touch focus are applied to the web view.
     */
    @Override
    protected void createViews() {
        // Why are we setting a constant as the scrollbar style?
        appView.getView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        appView.getView().requestFocusFromTouch();
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Wraps the layout's SystemWebView instead of creating a new one, and keeps the result so
        // onDestroy can clean it up.
        return webView == null ? null : (cordovaWebView = new CordovaWebViewImpl(systemWebViewEngine));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng share SDK so share flows that open another screen can
        // complete.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only page-finished events carrying a URL matter here, and only for item_type 1 articles
        // with a numeric id. When the intent URL itself finishes, timing starts for the model's
        // article. Any other URL counts as a move to another article only if it has an "&" after
        // its first "="; other URLs are ignored.
        if ("onPageFinished".equals(id)) {
            if (data != null) {
                String pagefinishURL = data.toString();
                if (model.getItem_type() == 1) {
                    String content_id = model.getId();
                    if (!Utils.isEmpty(content_id) && Utils.isNumeric(content_id)) {
                        if (!Utils.isEmpty(pagefinishURL) && pagefinishURL.equals(url)) {
                            intoTime = System.currentTimeMillis();
                            PreferenceUtils.setPrefString(context, "content_id", content_id);

                        } else {


                            //判断是否为网页的id&content_id
                            if (!TextUtils.isEmpty(pagefinishURL) && pagefinishURL.contains("=") && pagefinishURL.indexOf("&", pagefinishURL.indexOf("=")) > 0) {
                                // The new article id is the text between the first "=" and the
                                // first "&" after it; for "detail?id=42&x=1" that gives "42".
                                String now_content_id = pagefinishURL.substring(pagefinishURL.indexOf("=") + 1, pagefinishURL.indexOf("&", pagefinishURL.indexOf("=")));
                                share_content_id = now_content_id;
                                //  向下滑动上个页面的时间，之后开始计算新页面的时间
                                outoTime = System.currentTimeMillis();
                                // Elapsed milliseconds for the previous article; for example,
                                // intoTime 1000 and outoTime 13000 give remain 12000.
                                int remain = Integer.parseInt(String.valueOf(outoTime - intoTime));

                                // The previous span is saved only when an article was actually
                                // marked as being read.
                                String last_content_id = PreferenceUtils.getPrefString(context, "content_id", "");
                                if (!Utils.isEmpty(last_content_id)) {
                                    dbPostData(remain, last_content_id);
                                }
                                // 点击下一条新闻内容
                                PreferenceUtils.setPrefString(context, "content_id", now_content_id);
                                // The new article's span starts exactly where the old one ended,
                                // so no time is counted twice or lost.
                                intoTime = outoTime;


                            }
                        }
                    }

                }
            }
        }
        // Every message, handled or not, still goes to Cordova's own handling.
        return super.onMessage(id, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the underlying WebView together with the activity.
        webView.onResume();
        // 回到页面后重新计时，离开期间不算阅读时长
        intoTime = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();

        // Closes the span of the article named in the preference, for item_type 1 only, and only
        // when its id is numeric.
        String content_id = PreferenceUtils.getPrefString(context, "content_id", "");
        if (!Utils.isEmpty(content_id) && Utils.isNumeric(content_id) && model.getItem_type() == 1) {
            outoTime = System.currentTimeMillis();
            long time = outoTime - intoTime;
            // A span too large for an int is replaced by the time since the activity was set up.
            if (time > Integer.MAX_VALUE) {
                long remain = outoTime - normalTime;
                dbPostData(Integer.parseInt(String.valueOf(remain)), content_id);
            } else {
                int remain = Integer.parseInt(String.valueOf(time));
                dbPostData(remain, content_id);
            }


        }

    }


    // 保存阅读时长，已存满5条时先整体上报
    private void dbPostData(int remain, String content_id) {
        // Nothing is stored without a logged-in user (id 0) or with a negative span.
        if (Integer.parseInt(user_id) == 0 || remain < 0) {
            return;
        }
        DBHelper dbhelper = new DBHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select content_id,user_id,remaintime from remain", null);

        // The upload happens before the new row is written: with 5 rows stored, those are posted
        // and deleted, then the new span is inserted as the only row.
        if (cursor.getCount() >= 5) {
            checkPostRemainData(db, cursor);
        }

        Cursor c = db.rawQuery("select * from remain where content_id=?", new String[]{content_id});
        // Keeps one row per article; reading it again overwrites the time instead of adding to it,
        // so 3000 then 5000 leaves 5000.
        if (c != null && c.getCount() > 0) {
            // 不是第一次的话 更新remaintime字段
            db.execSQL("update remain set remaintime=? where content_id=?", new String[]{String.valueOf(remain), content_id});
        } else {
            // 第一次的话 插入值 包括content_id remaintime user_id

            db.execSQL("insert into remain(content_id,remaintime,user_id) values(?,?,?)", new String[]{content_id, String.valueOf(remain), String.valueOf(user_id)});
        }
        if (cursor != null) {
            cursor.close();
        }
        if (c != null) {
            c.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * The cursor is fresh, so the loop reads every row from the first one. Only the first five
     * rows go into the JSON payload, and the table is then cleared.
     */
    private void checkPostRemainData(SQLiteDatabase db, Cursor cursor) {

        List<RemainBean> data = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("content_id"));
            String remaintime = cursor.getString(cursor.getColumnIndex("remaintime"));
            String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            RemainBean bean = new RemainBean(id, remaintime, user_id);
            data.add(bean);
        }
        JSONArray jsonArray = new JSONArray();

        // Each entry has its own try, so one failing row does not stop the others from being
        // added.
        for (int i = 0; i < 5; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content_id", data.get(i).getContent_id());
                jsonObject.put("user_id", data.get(i).getUser_id());
                // POST_TYPE2 is the upload type for reading time.
                jsonObject.put("type", POST_TYPE2);
                jsonObject.put("time", data.get(i).getRemaintime());
                jsonArray.add(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Map<String, String> params = new HashMap();
        // The whole batch is sent as one form field, "datas", holding a JSON array string.
        params.put("datas", jsonArray.toString());
        // Both callbacks are empty, so the outcome of the request is ignored.
        HttpUtil.post(BwzApplication.API_SERVER + "/api/data/report", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
        // 把数据库存的所有数据删除
        db.delete("remain", null, null);
    }


    @Override
    public void onDestroy() {

        // cordovaWebView exists only once a page was loaded (an empty url finishes before that);
        // it is nulled here so this cleanup runs only once.
        if (cordovaWebView != null) {
            webView = null;
            cordovaWebView.clearCache();
            cordovaWebView.stopLoading();
            cordovaWebView.getPluginManager().onStop();
            // Shuts down the thread pool Cordova plugins use, after the plugins have been stopped.
            cordovaInterface.getThreadPool().shutdown();
            cordovaWebView = null;
        }

        super.onDestroy();
    }

}
