/*
 * Provides one news pager page per content category, using a fixed table of sixteen categories
 * whose names serve as the tab titles. Each page is a NewsTabFrgment built for its category's
 * ContentType.
 */
package com.renbelia.newsapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renbelia.newsapp.data.ContentType;
import com.renbelia.newsapp.fragments.NewsTabFrgment;

public class NewsTabPagerAdapter extends FragmentStatePagerAdapter {

    private ContentType[] types = null;

    public NewsTabPagerAdapter(FragmentManager fm){
        super(fm);
        // Array order is the tab order. Pager positions index straight into the array, so they
        // must stay within 0 to 15.
        types = new ContentType[16];
        types[0] = new ContentType(-1, "推荐");
        types[1] = new ContentType(99, "热门");
        types[2] = new ContentType(1, "社会");
        types[3] = new ContentType(2, "搞笑");
        types[4] = new ContentType(11, "情感");
        types[5] = new ContentType(3, "娱乐");
        types[6] = new ContentType(4, "美女");
        types[7] = new ContentType(5, "时尚");
        types[8] = new ContentType(6, "养生");
        types[9] = new ContentType(7, "美食");
        types[10] = new ContentType(12, "旅游");
        types[11] = new ContentType(8, "汽车");
        types[12] = new ContentType(9, "科技");
        types[13] = new ContentType(13, "涨知识");
        types[14] = new ContentType(14, "财经");
        types[15] = new ContentType(10, "其他");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types[position].getName();
    }

    @Override
    public int getCount() {
        return types.length;
    }

    /**
     * Builds a new fragment on every call. FragmentStatePagerAdapter calls this only when it needs
     * to create a page.
     */
    @Override
    public Fragment getItem(int position) {
        return NewsTabFrgment.instance(types[position]);
    }
}
