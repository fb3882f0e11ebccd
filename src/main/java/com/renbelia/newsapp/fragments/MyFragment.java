/*
 * Fills the My tab with a Cordova web page: onCreateView inflates the layout, builds a
 * CordovaWebViewImpl on the layout's SystemWebView, initialises it with the plugins and
 * preferences read from the app's Cordova config, and loads the address from my_server_url. A pull
 * on the SwipeRefreshLayout reloads whatever address the web view currently shows.
 */
package com.renbelia.newsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbelia.newsapp.R;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.MyCordovaInterfaceImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 我的：用户页面（Cordova 网页），可下拉刷新
 */
public class MyFragment extends Fragment {

    public SwipeRefreshLayout swipeLayout;
    private CordovaWebView cordovaWebView;

    public static MyFragment instance() {
        return new MyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        SystemWebView webView = (SystemWebView) view.findViewById(R.id.cordovaWebView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before any page has an address, nothing is reloaded and the refresh state is
                // left unchanged.
                if (cordovaWebView != null && cordovaWebView.getUrl() != null) {
                    cordovaWebView.loadUrl(cordovaWebView.getUrl());
                    // Clears the spinner right after starting the reload, without waiting for the
                    // page to finish.
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        CordovaPreferences preferences = parser.getPreferences();
        ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();
        // Must follow the parse above, because init needs its plugin entries and preferences.
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
        cordovaWebView.init(new MyCordovaInterfaceImpl(getActivity(), view.findViewById(R.id.my_loading)),
                pluginEntries, preferences);
        cordovaWebView.loadUrl(getString(R.string.my_server_url));
        return view;
    }
}
