/*
 * Supplies the four main pages of a pager, along with the tab strip's titles and icons for them:
 * news, videos, friends and the user page. Each fragment is created on first request and cached in
 * a public field. getItem then keeps returning the same instance, and other code can reach the
 * live fragments. Asking for the selected icon of any tab except the video one also releases all
 * playing videos.
 */
package com.renbelia.newsapp.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.fragments.FriendsFragment;
import com.renbelia.newsapp.fragments.MyFragment;
import com.renbelia.newsapp.fragments.NewsFragment;
import com.renbelia.newsapp.fragments.VideosFragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class MainFragmentAdapter extends FragmentStatePagerAdapter implements
		AdvancedPagerSlidingTabStrip.IconTabProvider {
	
	public NewsFragment newsFragment = null;
	public VideosFragment videoFragment = null;
	public FriendsFragment friendsFragment = null;
	public MyFragment myFragment = null;

	private Activity mActivity;

	/**
	 * Number of pages. Every lookup below treats an index outside 0 to VIEW_SIZE - 1 as unknown.
	 */
	public static final int VIEW_SIZE = 4;

	public MainFragmentAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		mActivity = activity;
	}

	/**
	 * Positions outside the range get null.
	 */
	@Override
    public Fragment getItem(int position) {
		if (position >= 0 && position < VIEW_SIZE) {
			switch (position) {
			case 0:
				if (newsFragment == null) {
					newsFragment = NewsFragment.instance();
				}
				return newsFragment;
			case 1:
				if (videoFragment == null) {
					videoFragment = VideosFragment.instance();
				}
				return videoFragment;
			case 2:
				if (friendsFragment == null) {
					friendsFragment = FriendsFragment.newInstance();
				}
				return friendsFragment;
			case 3:
				if (myFragment == null) {
					myFragment = MyFragment.instance();
				}
				return myFragment;
			}
			
		}
        return null;
    }

    @Override
	public int getCount() {
        return VIEW_SIZE;
    }

	/**
	 * Titles come from string resources, read through the activity passed to the constructor.
	 */
	@Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < VIEW_SIZE) {
			switch (position) {
				case 0:
					return mActivity.getResources().getString(R.string.tabName1);
				case 1:
					return mActivity.getResources().getString(R.string.tabName2);
				case 2:
					return mActivity.getResources().getString(R.string.tabName3);
				case 3:
					return mActivity.getResources().getString(R.string.tabName4);
			}
        }
        return null;
    }

	/**
	 * Icon for an unselected tab. An index outside the range gets 0 rather than a resource id.
	 */
	@Override
	public Integer getPageIcon(int index) {
        if(index < VIEW_SIZE && index >= 0){
            switch (index) {
                case 0:
                    return R.mipmap.home;
                case 1:
                    return R.mipmap.tab_video_normal;
                case 2:
                    return R.mipmap.friends;
                case 3:
                    return R.mipmap.user;
            }
        }
        return 0;
	}

	/**
	 * Icon for the selected tab. Each call for index 0, 2 or 3 also releases every JCVideoPlayer
	 * video; index 1, the video tab, leaves playback alone.
	 */
	@Override
	public Integer getPageSelectIcon(int i) {
		if(i < VIEW_SIZE && i >= 0){
			switch (i) {
				case 0:
                    JCVideoPlayer.releaseAllVideos();
					return R.mipmap.home1;
				case 1:
					return R.mipmap.tab_video_select;
				case 2:
                    JCVideoPlayer.releaseAllVideos();
					return R.mipmap.friends1;
				case 3:
                    JCVideoPlayer.releaseAllVideos();
					return R.mipmap.user1;
			}
		}
		return 0;
	}

	@Override
	public Rect getPageIconBounds(int position) {
		return null;
	}

}
