/*
 * Exercises the video tab: its category tabs, each list page's first load, load-more paging,
 * pull-to-refresh, sharing and the release of playing JCVideoPlayer instances. Tests edit the
 * server's videos array, then open the tab and pick a category through selectCategory, which
 * returns the visible page once it has rows. Replies are counted from ShadowLog entries tagged
 * VideoTabFragment whose message starts with the category number, so scrollToEnd can wait for
 * exactly one more reply. The 10, 20, 25 counts below show replies of up to ten rows.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.components.LoadMoreRecyclerView;
import com.renbelia.newsapp.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideosTest extends AppTestBase {

    /**
     * Clicks the second bottom tab and idles the looper so videoFragment has its view.
     */
    private VideosFragment openVideos(MainActivity a) {
        ((ViewGroup) a.findViewById(R.id.tabs_main)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return a.adapter.videoFragment;
    }

    /** Taps the category tab and returns the list page it shows once its first reply is in. */
    private static View selectCategory(VideosFragment vf, int position) {
        TabLayout tabs = (TabLayout) vf.getView().findViewById(R.id.tab_videos);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // The tab strip's first child is the row of tab views; one second of looper time runs the
        // page switch before the visible page is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Fragment f : vf.getChildFragmentManager().getFragments()) {
            // The page on screen is the child fragment with a user-visible hint; null slots in
            // getFragments are skipped.
            if (f != null && f.getUserVisibleHint()) {
                final View page = f.getView();
                waitFor(() -> rows(page) > 0);
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static LoadMoreRecyclerView list(View page) {
        return (LoadMoreRecyclerView) page.findViewById(R.id.listView);
    }

    private static JCVideoPlayerStandard player(View page, int row) {
        return (JCVideoPlayerStandard) list(page).getChildAt(row).findViewById(R.id.id_video);
    }

    /** The list replies the page of that category has handled (it logs each). */
    private static int replies(int category) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoTabFragment")) {
            // An entry counts only if its message starts with the category and a space, so for
            // category 1 the entries of 11 or 13 are not counted.
            n += item.msg.startsWith(category + " ") ? 1 : 0;
        }
        return n;
    }

    /** Scrolls the list to its end (after a small step back) and waits for the reply to the load it starts. */
    private static void scrollToEnd(final View page, final int category) {
        // The count is taken before scrolling so the wait ends on the next reply, not on one
        // already logged.
        final int before = replies(category);
        // A list already at its end would not move on a further downward scroll; the one-pixel
        // step back gives it room to move.
        list(page).scrollBy(0, -1);
        list(page).scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> replies(category) == before + 1);
    }

    private static int rows(View page) {
        return list(page).getAdapter().getItemCount();
    }

    private static String lastTitle(View page) {
        List<String> t = texts(page, R.id.title);
        return t.get(t.size() - 1);
    }

    /** Adds videos of the category to the stand-in (at the end or the head), titles "标题<first>" on. */
    private void videos(int category, int first, int count, boolean atHead) {
        // content_id and title run from first, so videos(6, 300, 25, false) adds 标题300 to 标题324.
        synchronized (server.store()) {
            JSONArray all = server.store().getJSONArray("videos");
            for (int i = 0; i < count; i++) {
                JSONObject v = new JSONObject();
                v.put("content_id", "" + (first + i));
                v.put("category", category);
                v.put("title", "标题" + (first + i));
                v.put("mp4", "http://news.example/videos/" + (first + i) + ".mp4");
                v.put("pic", "http://news.example/images/pic.png");
                v.put("source_name", "来源" + category);
                // At the head, index i keeps the added videos in order starting at 0; otherwise
                // each goes after all existing entries.
                all.add(atHead ? i : all.size(), v);
            }
        }
    }

    private static void startPlayer(JCVideoPlayer p) {
        // Reports an active, connected Wi-Fi network before the start click; the player must then
        // be PREPARING.
        ConnectivityManager cm = (ConnectivityManager) p.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        p.startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, p.currentState);
    }

    private static void assertReleased(JCVideoPlayer p) {
        // Released means the player is back to NORMAL and JCVideoPlayerManager holds no current
        // player.
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, p.currentState);
        assertNull(JCVideoPlayerManager.getCurrentJcvd());
    }

    @Test
    public void videoTabShowsPlayerRowsOfTheCategory() {
        MainActivity a = launchMain();
        VideosFragment vf = openVideos(a);
        final View page = selectCategory(vf, 0);
        assertEquals(Arrays.asList("早高峰地铁站里的暖心一幕", "城市视频", "消防员演练全过程", "城市视频"),
                texts(page, R.id.title, R.id.tv_source_name));
        // The title and source pairs above cover two rows, while the adapter holds three.
        assertEquals(3, rows(page));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The thumbnail is loaded by Picasso, so the test waits until its drawable is a
        // PicassoDrawable.
        waitFor(() -> player(page, 0).thumbImageView.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("http://news.example/videos/201.mp4", player(page, 0).url);

        View funny = selectCategory(vf, 1);
        assertEquals(Arrays.asList("鹦鹉学说话 一开口全家乐了", "开心一刻", "双胞胎宝宝抢玩具", "开心一刻"),
                texts(funny, R.id.title, R.id.tv_source_name));
    }

    @Test
    public void eachTabAsksForItsOwnCategory() {
        // One video per category id, in tab order, so tab index and id pair up: tab 2, 情感, must
        // ask for category 11.
        int[] ids = {1, 2, 11, 3, 4, 5, 6, 7, 8, 9, 13, 10};
        server.store().getJSONArray("videos").clear();
        for (int id : ids) {
            videos(id, 1000 + id, 1, false);
        }
        MainActivity a = launchMain();
        VideosFragment vf = openVideos(a);
        TabLayout tabs = (TabLayout) vf.getView().findViewById(R.id.tab_videos);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("社会", "搞笑", "情感", "娱乐", "美女", "时尚", "养生", "美食", "汽车", "科技",
                "涨知识", "其他"), names);
        for (int i = 0; i < ids.length; i++) {
            View page = selectCategory(vf, i);
            assertEquals(Arrays.asList("标题" + (1000 + ids[i]), "来源" + ids[i]),
                    texts(page, R.id.title, R.id.tv_source_name));
        }
    }

    @Test
    public void scrollAppendsNextPagesAndPullReloadsPageZero() throws Exception {
        // Category 6 holds 25 videos: replies take the count to 10, 20 and then 25, and a further
        // reply adds nothing but brings 标题324 into view as the last title.
        videos(6, 300, 25, false);
        MainActivity a = launchMain();
        final View page = selectCategory(openVideos(a), 6);
        assertEquals(10, rows(page));
        scrollToEnd(page, 6);
        assertEquals(20, rows(page));
        scrollToEnd(page, 6);
        assertEquals(25, rows(page));
        assertEquals("标题319", lastTitle(page));
        scrollToEnd(page, 6);
        assertEquals(25, rows(page));
        assertEquals("标题324", lastTitle(page));

        // Adds one video at the head, scrolls back to the top and starts row 0's player before the
        // pull.
        videos(6, 500, 1, true);
        list(page).scrollBy(0, -100000);
        JCVideoPlayer playing = player(page, 0);
        startPlayer(playing);
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.refresh_layout));
        // The refresh releases the playing player, then reloads page zero, now headed by 标题500.
        assertReleased(playing);
        waitFor(() -> rows(page) == 10);
        assertEquals("标题500", texts(page, R.id.title).get(0));
        // After the refresh, load-more starts from the next page again, giving 20 rows.
        scrollToEnd(page, 6);
        assertEquals(20, rows(page));
    }

    /** What the layout calls once pulled down (its animation, which calls it, does not run here). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private field for the OnRefreshListener set on it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void repeatedPageIsNotAppendedTwice() {
        videos(3, 300, 20, false);
        MainActivity a = launchMain();
        final View page = selectCategory(openVideos(a), 3);
        // ten new videos come first, so page 1 now repeats the rows shown
        videos(3, 400, 10, true);
        scrollToEnd(page, 3);
        // The repeated page is not appended, so the count stays 10; the next reply adds ten, and a
        // later one brings 标题319, the last of the original twenty, to the end.
        assertEquals(10, rows(page));
        scrollToEnd(page, 3);
        assertEquals(20, rows(page));
        scrollToEnd(page, 3);
        assertEquals("标题319", lastTitle(page));
    }

    @Test
    public void shareButtonOpensTheSharePanelForThatVideo() {
        MainActivity a = launchMain();
        View page = selectCategory(openVideos(a), 0);
        // Row 1's share button starts a chooser wrapping a send intent whose text ends with that
        // video's share link, and it shows the 分享成功 toast.
        list(page).getChildAt(1).findViewById(R.id.layout_share_video).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://news.example/share/202"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheVideoTabReleasesThePlayers() {
        MainActivity a = launchMain();
        View page = selectCategory(openVideos(a), 0);
        JCVideoPlayer p = player(page, 0);
        startPlayer(p);
        ((ViewGroup) a.findViewById(R.id.tabs_main)).getChildAt(0).performClick();
        // Switching to the news tab must leave the started player released.
        ShadowLooper.idleMainLooper();
        assertReleased(p);
    }
}
