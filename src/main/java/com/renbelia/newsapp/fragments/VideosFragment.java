/*
 * Shows the video section as a row of scrollable tabs over a ViewPager whose pages come from
 * VideoTabPagerAdapter. The view is inflated, the pager gets its adapter, and then the tabs are
 * bound to the pager so they take their titles and selection from it.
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
import com.renbelia.newsapp.adapter.VideoTabPagerAdapter;

/**
 * 视频：分类标签 + 每个分类一页
 */
public class VideosFragment extends Fragment {

    public static VideosFragment instance() {
        return new VideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_videos);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_videos);
        // The adapter gets the child fragment manager, so any fragments it adds belong to this
        // fragment rather than to the activity.
        viewPager.setAdapter(new VideoTabPagerAdapter(getChildFragmentManager()));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
