/*
 * Hosts a Cordova web page whose address comes in the "launchUrl" extra, typically started through
 * show(). onCreate runs initView before initData because initData needs both the SystemWebView and
 * mLaunchUrl that initView sets. initData builds preferences and plugin entries from the Cordova
 * config, wraps the layout's SystemWebView in a CordovaWebViewImpl, and hands it to
 * CordovaActivity as appView before loading the page. The instance is also recorded in
 * BwzApplication for as long as it lives.
 */
package com.renbelia.newsapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.MyCordovaInterfaceImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class InviteActivity extends CordovaActivity {
    private CordovaWebView cordovaWebView;
    private String mLaunchUrl;
    private SystemWebView webView;
    public static final String LAUNCHURL = "launchUrl";
    public SwipeRefreshLayout swipeLayout;
    private TextView tv_title;

    /**
     * 打开页面
     *
     * @param launchUrl 要加载的页面地址
     */
    public static void show(Context context, String launchUrl) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra(LAUNCHURL, launchUrl);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        initData();
    }

    private void initData() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        CordovaPreferences preferences = parser.getPreferences();
        // Attaches the intent extras, including launchUrl, to the preferences as their bundle
        // before the web view is initialised with them.
        preferences.setPreferencesBundle(getIntent().getExtras());
        ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();
        // The engine wraps the SystemWebView found in initView, so initView must already have run
        // or webView would be null here.
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
        cordovaWebView.init(
                new MyCordovaInterfaceImpl(this,findViewById(R.id.my_loading)),pluginEntries,preferences);
        // CordovaActivity passes pause, resume and destroy on to appView
        appView = cordovaWebView;
        cordovaWebView.loadUrl(mLaunchUrl);
        cordovaWebView.getView().setId(Integer.parseInt("100"));
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Registers this instance globally; onDestroy clears it again.
        BwzApplication.inviteActivity = InviteActivity.this;
        BwzApplication.addActivity(this);
        mLaunchUrl = getIntent().getStringExtra(LAUNCHURL);
        webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                             @Override
                                             public void onRefresh() {
                                                 // Pull-to-refresh reloads the page currently shown,
                                                 // not the launch URL. The spinner is stopped at
                                                 // once, without waiting for the load to finish.
                                                 if (cordovaWebView != null && cordovaWebView.getUrl() != null) {
                                                     cordovaWebView.loadUrl(cordovaWebView.getUrl());
                                                 }
                                                 swipeLayout.setRefreshing(false);
                                             }
                                         }
        );

        // mLaunchUrl must be non-null here, because equals is called on it. A URL that matches
        // none of the three resources leaves the layout's own title.
        if (mLaunchUrl.equals(getString(R.string.collect_gold_server_url))) {
            tv_title.setText("领取金币");
        } else if (mLaunchUrl.equals(getString(R.string.income_details_url))) {
            tv_title.setText("收益明细");
        } else if (mLaunchUrl.equals(getString(R.string.withdraw_cash_url))) {
            tv_title.setText("申请提现");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The entry is cleared only if it still points to this instance, so a newer InviteActivity
        // that registered itself later keeps its entry.
        if (BwzApplication.inviteActivity == this) {
            BwzApplication.inviteActivity = null;
        }
    }

}
