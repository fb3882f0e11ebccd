/*
 * Checks under Robolectric that MainActivity starts with an AdFragment in the visible fl_ad
 * container. After four seconds of main-looper time, that fragment must be gone, the container
 * GONE, and the tab strip must read 首页, 视频, 好友, 我的 in that order.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbelia.newsapp.fragments.AdFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

    @Test
    public void splashGivesWayToTheFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment splash = activity.getSupportFragmentManager().findFragmentById(R.id.fl_ad);
        assertNotNull(splash);
        assertEquals(AdFragment.class, splash.getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_ad).getVisibility());

        // Runs the main-looper tasks that fall due within the next four seconds, the window in
        // which the splash must hand over to the tabs.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_ad));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_ad).getVisibility());
        List<String> titles = new ArrayList<>();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs_main);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab view is a ViewGroup whose first child is the TextView that holds its label.
            titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("首页", "视频", "好友", "我的"), titles);
    }
}
