/*
 * Drives the article page end to end against the local news server. A row in the first news tab is
 * clicked, the started intent is replayed into a DetailActivity, and page events are fed in
 * through onMessage as the web view would send them. The tests check the article and share links,
 * how reading time is kept per article in the remain table and sent to the server in fives, and
 * the share chooser for the downloaded QR image. Each test starts from launchMain, so the splash
 * is over and the news list can load.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.db.DBHelper;
import com.renbelia.newsapp.ui.DetailActivity;
import com.renbelia.newsapp.ui.RedEnvelopeActivity;
import com.renbelia.newsapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4-5: the article page, reading time, share. */
public class ArticleTest extends AppTestBase {

    private static String article(int id) {
        return "http://news.example/article?id=" + id + "&from=app";
    }

    /** Taps the first row of 推荐 and returns the intent it starts. */
    private Intent openFirstRow(MainActivity main) {
        // The list fills only after the server's reply is handled, so the wait idles the main
        // looper until a row exists; clicking with no rows would fail on a null child.
        final RecyclerView list = (RecyclerView) firstPage(main.adapter.newsFragment).getView().findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the caller builds the DetailActivity itself.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks a share button and unwraps the chooser; the assertion makes sure the button went
     * through a chooser, and the returned inner intent holds the subject and text.
     */
    private static Intent sharedText(DetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void rowOpensTheArticleWithShareAndBack() {
        MainActivity main = launchMain();
        Intent intent = openFirstRow(main);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The first row is article 101 in the server's data, so the detail gets that page URL and
        // a model with the same id.
        assertEquals(article(101), intent.getStringExtra("url"));
        assertEquals("101", ((BaseNewsModel) intent.getSerializableExtra("model")).getId());

        // Building with the row's intent runs the activity through create, start and resume;
        // idling the looper lets posted work finish before the checks.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertSame(detail, BwzApplication.detailActivity);
        assertEquals(article(101), shadowOf((WebView) detail.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more).getVisibility());
        Intent send = sharedText(detail, R.id.more);
        assertEquals("精彩内容分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the shared text is fixed: the share link for the id, preceded by a
        // space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://news.example/share/101"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // a link to another article inside the page: share follows it
        detail.onMessage("onPageFinished", article(102));
        // After a page finish with another article's URL, the share button shares that article,
        // 102, not the one the page opened with.
        send = sharedText(detail, R.id.bt_share);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://news.example/share/102"));
        // a flag without value before the id
        detail.onMessage("onPageFinished", "http://news.example/article?app&id=103&from=app");
        // The id is still found after a bare flag: ...?app&id=103&from=app shares /share/103.
        send = sharedText(detail, R.id.bt_share);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://news.example/share/103"));

        // Back finishes the page.
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());

        // an advert (the splash ad's way in) has neither more nor share
        main.showDetail("http://news.example/ad/f0?aid=7&refid=0");
        // showDetail with an ad URL starts a detail page with no article id, so more is only made
        // invisible while share is removed from the layout.
        DetailActivity ad = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.more).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.bt_share).getVisibility());

        // an item without url: the page closes at once
        main.showDetail(new BaseNewsModel());
        // A new model has no URL: the page is already finishing after setup, and the controller is
        // then taken through pause, stop and destroy to end the activity.
        ActivityController<DetailActivity> empty = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
    }

    @Test
    public void readingTimeOneRowPerArticleReportedInFives() throws Exception {
        MainActivity main = launchMain();
        // Reading time is kept only for a signed-in reader; user id 1 is what remainRows expects
        // in every row.
        main.login("张三", 1);
        Intent intent = openFirstRow(main);
        ActivityController<DetailActivity> page = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // 101 is the opened page; each next page ends the time of the one before
        for (int id : new int[]{101, 102, 101, 102, 103, 104, 105}) {
            // Visits run 101, 102, 101, 102, 103, 104, 105: a revisit adds no row, so four rows
            // exist, and 105 is still being read, so it has none yet.
            page.get().onMessage("onPageFinished", article(id));
        }
        assertEquals(Arrays.asList("101", "102", "103", "104"), remainRows());
        // Pausing ends the current article's time and adds the 105 row.
        page.pause();
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), remainRows());
        // Five stored rows alone are not sent; nothing has reached the server yet. The store is
        // read under its own monitor because replies arrive on other threads.
        synchronized (server.store()) {
            assertTrue(server.store().getJSONArray("reports").isEmpty());
        }

        // a second away from the app is no reading time; a sixth entry: the five go to the server
        Thread.sleep(1000);
        // The second of sleep falls while the page is paused.
        page.resume();
        // Entering 106 ends 105 again and makes a sixth entry: the five stored rows are sent and
        // removed, leaving only the new 105 row.
        page.get().onMessage("onPageFinished", article(106));
        assertEquals(Arrays.asList("105"), remainRows());
        Cursor c = new DBHelper(BwzApplication.context).getReadableDatabase().rawQuery("select remaintime from remain", null);
        // That row's time starts at resume, so it is under one second; the second spent paused is
        // not counted.
        assertTrue(c.moveToFirst() && c.getLong(0) < 1000);
        c.close();
        // The report is sent from another thread, so the test waits until the server holds all
        // five.
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().getJSONArray("reports").size() == 5;
            }
        });
        List<String> reported = new ArrayList<>();
        synchronized (server.store()) {
            JSONArray reports = server.store().getJSONArray("reports");
            for (int i = 0; i < reports.size(); i++) {
                JSONObject r = reports.getJSONObject(i);
                // Each report carries user 1, type 2 and a time of zero or more; the content ids
                // arrive in the order the rows were stored.
                assertEquals("1", r.getString("user_id"));
                assertEquals(2, r.getIntValue("type"));
                assertTrue(r.getIntValue("time") >= 0);
                reported.add(r.getString("content_id"));
            }
        }
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), reported);
        // Destroying the page records the time of 106, the page open at the end.
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("105", "106"), remainRows());

        // a logged-out reader records nothing
        main.logout();
        // After logout, visits and a pause add no rows, so the table keeps 105 and 106.
        page = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        page.get().onMessage("onPageFinished", article(101));
        page.get().onMessage("onPageFinished", article(102));
        page.pause();
        assertEquals(Arrays.asList("105", "106"), remainRows());
    }

    @Test
    public void qrImageGoesToTheShareChooser() {
        MainActivity main = launchMain();
        // the splash has downloaded the server's pic.png into PATH
        waitFor(() -> PreferenceUtils.getPrefString(main, "bwz_s_t_a_r_t_i_m_g", null) != null);
        // netPic names the image to share; the stream asserted below is the file of that name
        // under PATH.
        PreferenceUtils.setPrefString(main, "netPic", "http://news.example/images/pic.png");
        RedEnvelopeActivity.shareRedEnvelope(main);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享二维码", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(BwzApplication.PATH + "pic.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Lists the content ids of the remain table in insertion order and fails if any row belongs to
     * a user other than 1; it opens its own DBHelper connection and closes the cursor and database
     * after reading.
     */
    private List<String> remainRows() {
        SQLiteDatabase db = new DBHelper(BwzApplication.context).getReadableDatabase();
        Cursor c = db.rawQuery("select content_id, user_id from remain order by _id", null);
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            assertEquals("1", c.getString(1));
            ids.add(c.getString(0));
        }
        c.close();
        db.close();
        return ids;
    }
}
