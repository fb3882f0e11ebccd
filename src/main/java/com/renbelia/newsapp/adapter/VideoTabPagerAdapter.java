/*
 * Pages through a fixed set of video categories, one tab each. The constructor fills twelve
 * VideoType entries, each pairing a numeric type id with its tab title. Tab positions follow array
 * order, and FragmentStatePagerAdapter asks getItem for a VideoTabFragment built from the
 * VideoType at that position.
 */
package com.renbelia.newsapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renbelia.newsapp.data.VideoType;
import com.renbelia.newsapp.fragments.VideoTabFragment;

public class VideoTabPagerAdapter extends FragmentStatePagerAdapter {
    private VideoType[] types=null;
    public VideoTabPagerAdapter(FragmentManager fm) {
        super(fm);
        // The array position is the tab position, not the type id; for example position 2 holds id
        // 11, and position 11 holds id 10.
        this.types=new VideoType[12];
        types[0]=new VideoType(1,"社会");
        types[1]=new VideoType(2,"搞笑");
        types[2]=new VideoType(11,"情感");
        types[3]=new VideoType(3,"娱乐");
        types[4]=new VideoType(4,"美女");
        types[5]=new VideoType(5,"时尚");
        types[6]=new VideoType(6,"养生");
        types[7]=new VideoType(7,"美食");
        types[8]=new VideoType(8,"汽车");
        types[9]=new VideoType(9,"科技");
        types[10]=new VideoType(13,"涨知识");
        types[11]=new VideoType(10,"其他");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types[position].getName();
    }

    @Override
    public Fragment getItem(int position) {
        return VideoTabFragment.instance(types[position]);
    }

    @Override
    public int getCount() {
        // The tab count comes from the array length, so adding an entry also requires enlarging
        // the array created above.
        return types.length;
    }

}
