/*
 * Drives MainActivity under Robolectric against a NewsServer whose store the tests read and edit,
 * covering the splash ad, the four bottom tabs and the news lists. Each test launches the activity
 * and advances the paused main looper by set amounts to fire timed steps. It waits on asynchronous
 * replies through waitFor before asserting on views, preferences and started intents. Expected
 * titles, ids and the ad expiry are read back from the server store, so the checks follow whatever
 * data the server loaded. Edits and looped reads of the store's news array hold the store's lock.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.adapter.NewAdapter;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.fragments.NewsTabFrgment;
import com.renbelia.newsapp.ui.ChoiceEnvelopeActivity;
import com.renbelia.newsapp.ui.DetailActivity;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.view.NewsFullImageItemView;
import com.renbelia.newsapp.view.NewsImagesItemView;
import com.renbelia.newsapp.view.NewsTitleImageItemView;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3: splash, main tabs, news list. */
public class NewsJobsTest extends AppTestBase {
    /**
     * The ad link expected from the server data; tests compare the stored link and
     * DetailActivity's url extra with it, and startWithCachedAd plants it as the cached link.
     */
    private static final String AD_URL = "http://news.example/ad/f0?aid=7&refid=0";

    /**
     * Application context used to seed and inspect the app's preferences directly, outside any
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void splashFetchesTheAdAndHandsOverToTheTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup only the welcome image is visible; the ad layout waits INVISIBLE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_welcome_img).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_show_ad).getVisibility());
        // The ad fetch completes asynchronously, so the test waits until a picture path has been
        // stored under bwz_s_t_a_r_t_i_m_g.
        waitFor(() -> PreferenceUtils.getPrefString(app, "bwz_s_t_a_r_t_i_m_g", null) != null);
        String img = PreferenceUtils.getPrefString(app, "bwz_s_t_a_r_t_i_m_g", null);
        // The picture is saved as pic.png under BwzApplication.PATH and is non-empty; the link and
        // expiry come from the server's ad entry, the expiry as epoch milliseconds from
        // serverAdExpiry.
        assertEquals(BwzApplication.PATH + "pic.png", img);
        assertTrue(new File(img).length() > 0);
        assertEquals(AD_URL, PreferenceUtils.getPrefString(app, "bwz_s_t_a_r_t_u_r_l", null));
        assertEquals(serverAdExpiry(), PreferenceUtils.getPrefLong(app, "bwz_s_t_a_r_t_t_i_m_e", 0));

        // Runs the delayed splash tasks; afterwards the whole fl_ad container must be GONE.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.fl_ad).getVisibility());
        // both 4 s timers ran, the new-user dialog came once
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The close image dismisses the dialog and leaves the pager on its first page.
        dialog.findViewById(R.id.iv_new_doing_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, main.mVP.getCurrentItem());

        // its image leads to the 我的 tab
        main = launchMain();
        // On a relaunch the dialog shows again; tapping its image rather than the close button
        // dismisses it and moves the pager to index 3.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_new_doing).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, main.mVP.getCurrentItem());

        // not for a logged-in user, nor once closed for good
        main.login("张三", 1);
        launchMain();
        // Resets bwz_u_s_e_r_i_d to 0 and sets doalog_close, so on the next launch only the
        // closed-for-good flag can keep the dialog away.
        PreferenceUtils.setPrefInt(app, "bwz_u_s_e_r_i_d", 0);
        PreferenceUtils.setPrefBoolean(app, "doalog_close", true);
        launchMain();
        // The latest dialog is still the one from the second launch, so neither of the last two
        // launches showed a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cachedAdShowsOnlyBeforeItsExpiry() throws Exception {
        // Seeds bwz_u_s_e_r_i_d as 1, the logged-in state in which the test above sees no new-user
        // dialog.
        PreferenceUtils.setPrefInt(app, "bwz_u_s_e_r_i_d", 1);
        // ahead: shown at 3 s with the skip button; skip, or a tap on the ad
        MainActivity main = startWithCachedAd(System.currentTimeMillis() + 3600000L);
        // At 2.9 s the ad is still hidden and at 3.0 s it shows, which pins the display delay to
        // exactly three seconds.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_show_ad).getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_show_ad).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_welcome_img).getVisibility());
        // Skip hides the whole splash and starts no activity.
        main.findViewById(R.id.ll_ad_skip_btn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fl_ad).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Brings this activity's clock to four seconds so its pending splash tasks run here rather
        // than during the next launch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        main = startWithCachedAd(System.currentTimeMillis() + 3600000L);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A tap on the ad image opens DetailActivity with the ad link as url and a BaseNewsModel
        // whose item_type is 2.
        main.findViewById(R.id.iv_ad_img).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fl_ad).getVisibility());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AD_URL, intent.getStringExtra("url"));
        assertEquals(2, ((BaseNewsModel) intent.getSerializableExtra("model")).getItem_type());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // past, then none: not shown, fetched again
        long[] expiries = {System.currentTimeMillis() - 1000, 0};
        // An expiry one second in the past and an expiry of 0 must both be treated as no valid
        // cached ad.
        for (long expiry : expiries) {
            main = startWithCachedAd(expiry);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Neither case shows the ad at 3 s; by 4 s the splash has fetched again, replacing
            // /cached/ad.png with a path ending in /pic.png and the expiry with the server's.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_show_ad).getVisibility());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            waitFor(() -> PreferenceUtils.getPrefString(app, "bwz_s_t_a_r_t_i_m_g", "").endsWith("/pic.png"));
            assertEquals(serverAdExpiry(), PreferenceUtils.getPrefLong(app, "bwz_s_t_a_r_t_t_i_m_e", 0));
        }
    }

    @Test
    public void tabsSwitchPagesIconsDotsAndCheckLoginOnFriends() {
        MainActivity main = launchMain();
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.tabs_main);
        // icon reads each tab's top compound drawable, so these checks follow the selected and
        // plain mipmap of every tab.
        assertEquals(R.mipmap.home1, icon(strip, 0));
        strip.getChildAt(1).performClick();
        // Idling the looper lets the tab click finish before the pager index and icons are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.mVP.getCurrentItem());
        // Tab 1 now shows its selected icon, while tabs 0 and 2 show their plain ones.
        assertEquals(R.mipmap.tab_video_select, icon(strip, 1));
        assertEquals(R.mipmap.home, icon(strip, 0));
        assertEquals(R.mipmap.friends, icon(strip, 2));

        // The second child of a tab view is its badge TextView; setDot shows it with the given
        // text and hides it for an empty string.
        TextView dot = (TextView) ((ViewGroup) strip.getChildAt(3)).getChildAt(1);
        main.setDot(3, "5");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("5", dot.getText().toString());
        main.setDot(3, "");
        assertEquals(View.GONE, dot.getVisibility());

        strip.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Tab 2 brings up an alert titled 登录提示; its positive button lands the pager on index 3,
        // whose icon turns to user1.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录提示", shadowOf(login).getTitle().toString());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, main.mVP.getCurrentItem());
        assertEquals(R.mipmap.user1, icon(strip, 3));
    }

    /**
     * The 4000dp-tall screen lets the RecyclerView lay out every row at once, so child counts
     * match item counts.
     */
    @Test
    @Config(qualifiers = "w411dp-h4000dp")
    public void categoriesListTheirOwnNewsInTheRowOfTheirShowType() {
        // One more item with showType 2, item_type 2 and news_type 2 goes into the store before
        // launch; it becomes the seventh row of the 社会 list.
        JSONObject promotedVideo = JSONObject.parseObject("{\"id\":\"114\",\"category\":1,\"title\":\"推广视频\","
                + "\"url\":\"http://news.example/promo?id=114&from=app\",\"imgs\":\"a,b,c\",\"dates\":\"2024-05-21\","
                + "\"showType\":2,\"item_type\":2,\"news_type\":2}");
        // The edit holds the store's monitor, the same lock titles() takes when it reads the news
        // array.
        synchronized (server.store()) {
            server.store().getJSONArray("news").add(promotedVideo);
        }
        MainActivity main = launchMain();
        // newsFragment is the home page; its TabLayout must hold these sixteen categories in this
        // order.
        View newsView = main.adapter.newsFragment.getView();
        TabLayout tabs = (TabLayout) newsView.findViewById(R.id.tab_news);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "热门", "社会", "搞笑", "情感", "娱乐", "美女", "时尚", "养生", "美食",
                "旅游", "汽车", "科技", "涨知识", "财经", "其他"), names);

        final RecyclerView recommended = list(main, 0);
        // 推荐 lists the first ten store items, whatever their category.
        waitFor(() -> recommended.getChildCount() == 10);
        assertEquals(titles(0, 10), newsTitles(recommended));
        // a first start keeps the uid the server gave
        assertFalse(PreferenceUtils.getPrefString(app, "news_data_uid", "").isEmpty());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The tab strip's first child is the row of tab views, so the click above was on its third
        // tab, 社会; idling lets it take effect.
        ShadowLooper.idleMainLooper();
        final RecyclerView society = list(main, 2);
        waitFor(() -> society.getChildCount() == 7);
        List<Class<?>> rows = new ArrayList<>();
        for (int i = 0; i < society.getChildCount(); i++) {
            rows.add(society.getChildViewHolder(society.getChildAt(i)).getClass());
        }
        List<String> labels = texts(society, R.id.lfimg_item_type_txt, R.id.i3_item_type_txt, R.id.full_item_type_txt);
        // Row classes and labels pair up by position; the seventh row, from the item added above,
        // is a NewsImagesItemView labelled 推广.
        assertEquals(Arrays.<Class<?>>asList(NewsTitleImageItemView.class, NewsImagesItemView.class,
                NewsFullImageItemView.class, NewsTitleImageItemView.class, NewsTitleImageItemView.class,
                NewsFullImageItemView.class, NewsImagesItemView.class), rows);
        assertEquals(Arrays.asList("图文", "图文", "图文", "图文", "视频", "推广", "推广"), labels);
        assertEquals("推广视频", newsTitles(society).get(6));
    }

    @Test
    public void refreshStartsAtPageZeroLoadMoreAppendsAndUidIsKept() throws Exception {
        // Seeds news_data_uid as u1 so the end of the test can check that the stored uid survived
        // every request.
        PreferenceUtils.setPrefString(app, "news_data_uid", "u1");
        final MainActivity main = launchMain();
        final RecyclerView list = list(main, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // getLastId is the id of store item 8, the ninth item, not of the tenth row.
        assertEquals(Integer.valueOf(server.store().getJSONArray("news").getJSONObject(8).getString("id")),
                ((NewAdapter) list.getAdapter()).getLastId());

        // a load that fails while the server is away is asked again on the next scroll to the end
        int port = server.port();
        // With the server stopped, the load-more that this scroll starts fails; settle lets that
        // failure play out before the server returns.
        server.stop();
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle();
        // Restarts on the saved port so the app's later requests reach the new server.
        server = NewsServer.start("stubs/server/data.json", port);
        // Back to the top and to the end again starts a fresh load-more, which must now succeed
        // and take the count from 10 to 13.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Brings position 12 into view so that the last laid-out title is the thirteenth store
        // title.
        list.scrollToPosition(12);
        ShadowLooper.idleMainLooper();
        List<String> shown = newsTitles(list);
        assertEquals(titles(12, 13), shown.subList(shown.size() - 1, shown.size()));

        NewsTabFrgment page = (NewsTabFrgment) pageAt(main, 0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout);
        // what a pull on the list ends in
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refresh clears the adapter at once; page zero then refills it to ten and the spinner
        // stops.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(titles(0, 3), newsTitles(list).subList(0, 3));
        // the uid went back with each request and the server kept it
        assertEquals("u1", PreferenceUtils.getPrefString(main, "news_data_uid", ""));

        // Load-more after the refresh appends after page zero, again reaching 13.
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aReplyReachingAPageAlreadyGoneIsTakenWithoutACrash() {
        MainActivity main = launchMain();
        settle();
        PreferenceUtils.setPrefString(app, "news_data_uid", "");
        NewsTabFrgment page = (NewsTabFrgment) pageAt(main, 0);
        // Clears news_data_uid and starts a refresh load, then jumps the pager to page 5 so page 0
        // is detached before its reply is handled; the final settle must get through that reply
        // without throwing.
        page.loadData(true);
        ((ViewPager) main.adapter.newsFragment.getView().findViewById(R.id.vp_news)).setCurrentItem(5, false);
        assertNull(page.getActivity());
        settle();
    }

    @Test
    public void redSpriteMovesThenOpensTheEnvelopeLevels() {
        MainActivity main = launchMain();
        View sprite = pageAt(main, 0).getView().findViewById(R.id.id_iv_start_red);
        // The first tap only moves the sprite, setting its right margin to 10, and starts nothing;
        // the second tap opens ChoiceEnvelopeActivity.
        sprite.performClick();
        assertEquals(10, ((RelativeLayout.LayoutParams) sprite.getLayoutParams()).rightMargin);
        assertNull(shadowOf(main).getNextStartedActivity());
        sprite.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoiceEnvelopeActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Plants a cached picture path, link and expiry before building the activity, the three values
     * the splash checks for a cached ad.
     */
    private MainActivity startWithCachedAd(long expiry) {
        PreferenceUtils.setPrefString(app, "bwz_s_t_a_r_t_i_m_g", "/cached/ad.png");
        PreferenceUtils.setPrefString(app, "bwz_s_t_a_r_t_u_r_l", AD_URL);
        PreferenceUtils.setSettingLong(app, "bwz_s_t_a_r_t_t_i_m_e", expiry);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Parses the server ad's date, formatted yyyy-MM-dd HH:mm:ss, in the default time zone into
     * epoch milliseconds, the form the app stores as the expiry.
     */
    private long serverAdExpiry() throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server.store().getJSONObject("ad").getString("date")).getTime();
    }

    /**
     * Returns the resource id of the top drawable, index 1 of getCompoundDrawables, on the tab's
     * label.
     */
    private static int icon(ViewGroup strip, int tab) {
        TextView title = (TextView) ((ViewGroup) strip.getChildAt(tab)).getChildAt(0);
        return shadowOf(title.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * instantiateItem returns the fragment the pager adapter already holds for that position,
     * creating it if it has none.
     */
    private static android.support.v4.app.Fragment pageAt(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.adapter.newsFragment.getView().findViewById(R.id.vp_news);
        return (android.support.v4.app.Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    /**
     * The news list, R.id.listView, of the page at that position.
     */
    private static RecyclerView list(MainActivity main, int position) {
        return (RecyclerView) pageAt(main, position).getView().findViewById(R.id.listView);
    }

    /** Titles of the sample news from..to (all categories, in store order). */
    private List<String> titles(int from, int to) {
        List<String> out = new ArrayList<>();
        // from is inclusive and to exclusive, so titles(12, 13) gives only the thirteenth title.
        synchronized (server.store()) {
            for (int i = from; i < to; i++) {
                out.add(server.store().getJSONArray("news").getJSONObject(i).getString("title"));
            }
        }
        return out;
    }
}
