/*
 * Shows the news categories as scrollable tabs over a ViewPager, with one page per category
 * supplied by NewsTabPagerAdapter.
 */
package com.renbelia.newsapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.NewsTabPagerAdapter;

/**
 * 首页新闻：分类标签 + 每个分类一页
 */
public class NewsFragment extends Fragment {

    public static NewsFragment instance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_news);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_news);
        // Uses the child fragment manager because these pages live inside a fragment that is
        // itself a page of the main ViewPager.
        viewPager.setAdapter(new NewsTabPagerAdapter(getChildFragmentManager()));
        // Scrollable mode lets tabs keep their width and scroll sideways instead of squeezing
        // together.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
