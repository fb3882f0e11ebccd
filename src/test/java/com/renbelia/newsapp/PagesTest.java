/*
 * Checks the web-backed pages: InviteActivity, opened from the friends menu or by url, and the
 * user tab's web view with its pull-to-refresh. Gestures and web view callbacks are driven by
 * hand. pull feeds a synthetic drag to a SwipeRefreshLayout and then ends its settle animation
 * through reflection, and assertLoadingShownWhileLoading calls the web view client in the order a
 * real load would. After each pull the tests check the last url the web view loaded and that the
 * spinner is off.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.renbelia.newsapp.ui.InviteActivity;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class PagesTest extends AppTestBase {

    /** A finger pulls the page down from its top; then the spinner's settle animation ends. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Five events 20 ms apart at x 100: down at y 10, moves to 60, 300 and 700, then up at
        // 700, a 690-pixel drag downward.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 300, 700, 700};
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, acts[i], 100, ys[i], 0));
        }
        // mRefreshListener is the layout's private AnimationListener; calling its onAnimationEnd
        // takes the place of the spinner animation, which does not run here.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        f.setAccessible(true);
        ((Animation.AnimationListener) f.get(swipe)).onAnimationEnd(null);
        ShadowLooper.idleMainLooper();
    }

    /** The page loads as a web view does: started, then finished; the loading view shows in between. */
    static void assertLoadingShownWhileLoading(SystemWebView web, View loading) {
        // A null from shouldInterceptRequest means the client lets the web view load the url
        // itself.
        assertNull("page blocked", shadowOf(web).getWebViewClient().shouldInterceptRequest(web, web.getUrl()));
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Checks that the intent targets InviteActivity before building that activity from it.
     */
    private static InviteActivity open(Intent it) {
        assertEquals(InviteActivity.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(InviteActivity.class, it).setup().get();
    }

    private static String title(InviteActivity page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void invitePageFromTheFriendsMenu() throws Exception {
        MainActivity main = launchMain();
        main.login("张小明", 1);
        main.mVP.setCurrentItem(2);
        main.adapter.friendsFragment.getView().findViewById(R.id.tooltitle_right_btn).performClick();
        // The friends menu is the application's latest PopupWindow; its first item must read 邀请好友
        // and is clicked through its row view, the title's parent.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("邀请好友", texts(menu, R.id.title_popup_item_title).get(0));
        ((View) menu.findViewById(R.id.title_popup_item_title).getParent()).performClick();

        InviteActivity page = open(shadowOf(main).getNextStartedActivity());
        // The invite url resource must be the first url the page's web view loaded.
        String url = main.getString(R.string.ignve_server_url);
        assertEquals("邀请好友", title(page));
        // InviteActivity gives its web view the id 100
        SystemWebView web = (SystemWebView) page.findViewById(100);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertLoadingShownWhileLoading(web, page.findViewById(R.id.my_loading));

        // With a history entry pushed, the pull reloads url?tab=rank rather than the start url,
        // and the spinner ends off.
        shadowOf(web).pushEntryToHistory(url + "?tab=rank");
        pull(page.swipeLayout);
        assertEquals(url + "?tab=rank", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.swipeLayout.isRefreshing());

        ((ViewGroup) page.findViewById(R.id.tv_title).getParent()).getChildAt(0).performClick();
        // The first child of the title's parent acts as the back button and finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void invitePageTitlesFollowTheUrl() {
        MainActivity main = launchMain();
        // Each of the first three urls maps to its own title; the invite url, and even
        // income_details_url with a query added, get 邀请好友.
        int[] urls = {R.string.collect_gold_server_url, R.string.income_details_url, R.string.withdraw_cash_url,
                R.string.ignve_server_url};
        String[] titles = {"领取金币", "收益明细", "申请提现", "邀请好友"};
        for (int i = 0; i < urls.length; i++) {
            InviteActivity.show(main, main.getString(urls[i]));
            assertEquals(titles[i], title(open(shadowOf(main).getNextStartedActivity())));
        }
        InviteActivity.show(main, main.getString(R.string.income_details_url) + "?page=2");
        assertEquals("邀请好友", title(open(shadowOf(main).getNextStartedActivity())));
    }

    @Test
    public void userPageLoadsRefreshesAndItsRefreshSwitch() throws Exception {
        MainActivity main = launchMain();
        main.mVP.setCurrentItem(3);
        View my = main.adapter.myFragment.getView();
        SystemWebView web = (SystemWebView) my.findViewById(R.id.cordovaWebView);
        String url = main.getString(R.string.my_server_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertLoadingShownWhileLoading(web, my.findViewById(R.id.my_loading));

        SwipeRefreshLayout swipe = main.adapter.myFragment.swipeLayout;
        BridgeTest.Page page = new BridgeTest.Page(web);
        // BridgeTest.Page runs the PluginJavaScript action enable_my_refresh; 0 disables the swipe
        // layout and 1 enables it.
        page.exec("PluginJavaScript", "enable_my_refresh", 0);
        assertFalse(swipe.isEnabled());
        // While the layout is disabled, a pull neither refreshes nor reloads, so the last loaded
        // url stays the start url even with #gold in history.
        shadowOf(web).pushEntryToHistory(url + "#gold");
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        page.exec("PluginJavaScript", "enable_my_refresh", 1);
        assertTrue(swipe.isEnabled());
        pull(swipe);
        // Once the layout is enabled, the pull reloads the url now at the top of history.
        assertEquals(url + "#gold", shadowOf(web).getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }
}
