/*
 * Exercises the red-envelope record screens: the hall's got and sent record lists, the detail and
 * sent-envelope screens they open, the user's own envelope list, and how these behave on paged,
 * empty, failed or late replies. Each test logs a user in on the main activity, builds a screen
 * from the intent it starts or from one built here, then polls with waitFor until the test
 * server's replies have been bound before it checks row texts, visibilities and the next started
 * intent. The server store is shared JSON that tests edit before any screen loads, so the user id
 * and added records decide what each list shows. Some tests hold the store's monitor while a
 * screen is built and destroyed, then settle, and pass as long as the late replies raise nothing.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.ui.MyEnvelopeListActivity;
import com.renbelia.newsapp.ui.RedDetailActivity;
import com.renbelia.newsapp.ui.RedEnvelopeActivity;
import com.renbelia.newsapp.ui.RedGiveActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A 4000dp-tall screen lays out every row of the short lists at once, so texts, worst and
 * findViewHolderForAdapterPosition see all of them; paging tests override this with a small
 * screen.
 */
@Config(qualifiers = "w411dp-h4000dp")
public class EnvelopeDetailTest extends AppTestBase {
    /**
     * Set by hall or by a test before screen is called, because screen uses it as the intents'
     * context.
     */
    private MainActivity main;

    /**
     * Starts the hall for the 1000 level with 3 shares for the given user; with the store's data
     * user 1 has two got records and one sent, and user 9 has none.
     */
    private RedEnvelopeActivity hall(int userId) {
        main = launchMain();
        main.login("张小明", userId);
        RedEnvelopeActivity.show(main, "1000", "3");
        return build(RedEnvelopeActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The class check fails with a clear message when a tap starts some other screen; setup
     * creates, starts and resumes the activity.
     */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The got (true) or sent (false) record list's page. */
    private static View records(RedEnvelopeActivity hall, boolean got) {
        // The two record pages differ only by their "is_get" argument; fragments without arguments
        // are skipped and the first match wins.
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getBoolean("is_get") == got) {
                return f.getView();
            }
        }
        throw new AssertionError("no record list");
    }

    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recycle_view);
    }

    /** Visibility of the worst-luck mark of each row. */
    private static List<Integer> worst(View root) {
        List<Integer> out = new ArrayList<>();
        collectWorst(root, out);
        return out;
    }

    /**
     * Depth-first walk, so a mark inside a nested row layout is still found.
     */
    private static void collectWorst(View v, List<Integer> out) {
        if (v.getId() == R.id.tv_worst) {
            out.add(v.getVisibility());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWorst(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The row must be laid out or findViewHolderForAdapterPosition returns null; the result is
     * null if the tap started nothing.
     */
    private static Intent tapRow(Activity from, RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each default is the opposite of the expected flag, so a missing extra fails instead of
     * passing on the default; for example, isGet true with no "isget" extra reads false.
     */
    private static void assertExtras(Intent i, String pid, boolean isGet, boolean isMin) {
        assertEquals(Arrays.asList(pid, isGet, isMin),
                Arrays.asList(i.getStringExtra("pid"), i.getBooleanExtra("isget", !isGet), i.getBooleanExtra("ismin", !isMin)));
    }

    /**
     * More than one name means the header plus at least one record row have been bound.
     */
    private static void waitRows(final Activity a) {
        waitFor(() -> texts(a.findViewById(R.id.recycler_list), R.id.tv_name).size() > 1);
    }

    /**
     * ismin copies isGet, matching the two flag pairs the hall's rows send: a worst got row (true,
     * true) and a sent row (false, false).
     */
    private Intent screen(Class<?> type, String pid, boolean isGet) {
        return new Intent(main, type).putExtra("pid", pid).putExtra("isget", isGet).putExtra("ismin", isGet);
    }

    @Test
    public void recordRowsOpenTheirDetailScreens() {
        final RedEnvelopeActivity hall = hall(1);
        final View got = records(hall, true);
        final View sent = records(hall, false);
        // The two pages load separately, so the wait covers both before anything is checked.
        waitFor(() -> texts(got, R.id.tv_name).size() == 2 && texts(sent, R.id.tv_name).size() == 1);
        assertEquals(Arrays.asList("王芳", "王芳"), texts(got, R.id.tv_name));
        assertEquals(Arrays.asList("600", "200"), texts(got, R.id.tv_num));
        // Of the two got rows (600 then 200), only the second carries the worst-luck mark.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), worst(got));
        assertEquals(2, list(got).getAdapter().getItemCount());
        assertEquals(Arrays.asList("入门档"), texts(sent, R.id.tv_name));

        // Tapping the worst got row opens its detail screen for pid 1; tapping the sent row opens
        // the sent-envelope screen for pid 2.
        Intent detail = tapRow(hall, list(got), 1);
        assertEquals(RedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertExtras(detail, "1", true, true);
        Intent give = tapRow(hall, list(sent), 0);
        assertEquals(RedGiveActivity.class.getName(), give.getComponent().getClassName());
        assertExtras(give, "2", false, false);
    }

    @Test
    public void emptyListsShowTheirTexts() {
        // User 9 has no records, so both pages hide their list and show their own empty text.
        RedEnvelopeActivity hall = hall(9);
        final View got = records(hall, true);
        final View sent = records(hall, false);
        waitFor(() -> got.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE
                && sent.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(got).getVisibility());
        assertEquals(View.GONE, list(sent).getVisibility());
        TextView gotEmpty = (TextView) got.findViewById(R.id.tv_empty);
        TextView sentEmpty = (TextView) sent.findViewById(R.id.tv_empty);
        assertEquals("还没有抢到红包哦，快去抢吧", gotEmpty.getText().toString());
        assertEquals("手气一直都很好哦", sentEmpty.getText().toString());
        // Index 1 of the compound drawables is the top one.
        assertEquals(R.drawable.img_give_empty, shadowOf(sentEmpty.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    /**
     * The small screen keeps most rows off screen, so only scrolling to the end can trigger the
     * next load.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void fullPagesKeepTheFooterAndScrollingToItLoadsTheNext() {
        // The 18 added records plus the two already there give user 1 twenty got records, and they
        // must be in the store before the hall's first request.
        JSONArray records = server.store().getJSONArray("records");
        for (int i = 0; i < 18; i++) {
            JSONObject r = new JSONObject();
            r.put("id", 100 + i);
            r.put("pid", 11);
            r.put("user_id", 1);
            r.put("price", 1);
            r.put("create_time", "2024-05-20 10:00:00");
            records.add(r);
        }
        RedEnvelopeActivity hall = hall(1);
        final View got = records(hall, true);
        final RecyclerView list = list(got);
        // Eleven items are, per the test name, a full page of ten rows plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // First pass: scrolling to the footer loads the second full page, 20 rows plus footer
        // (21); second pass: the next load brings nothing, so the footer goes and 20 remain.
        for (int expected : new int[] {21, 20}) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            // The idle lets the smooth scroll finish and the load start.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            waitFor(() -> list.getAdapter().getItemCount() == expected);
        }
        // A further second of idling must not change the count, so no extra load follows the last
        // page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, got.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void detailAndSentScreensLeadToEachOther() {
        RedEnvelopeActivity hall = hall(1);
        final View got = records(hall, true);
        waitFor(() -> texts(got, R.id.tv_name).size() == 2);
        RedDetailActivity detail = build(RedDetailActivity.class, tapRow(hall, list(got), 1));
        waitRows(detail);
        // The detail's first name is the header for the sender's envelope, followed by the three
        // takers' rows.
        assertEquals(Arrays.asList("王芳的红包", "张小明", "李华", "赵强"), texts(detail.findViewById(R.id.recycler_list), R.id.tv_name));
        // With two ids the texts come in tree order, so the header's amount precedes each row's
        // coin count.
        assertEquals(Arrays.asList("200", "200金币", "500金币", "300金币"), texts(detail.findViewById(R.id.recycler_list), R.id.tv_money, R.id.tv_num));
        // Three marks for three rows: the header has none, and only the first taker is marked
        // worst.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), worst(detail.findViewById(R.id.recycler_list)));
        assertEquals("3个红包共1000元，12分钟被抢光", text(detail, R.id.tv_info));
        assertEquals("由于您抢到的红包手气最差，根据规则\n系统自动帮您发出一个红包，点此查看详情", text(detail, R.id.tv_notice));
        assertEquals("已存入您的金币余额", text(detail, R.id.tv_check));
        // The balance line opens the income page with the URL from resources.
        detail.findViewById(R.id.tv_check).performClick();
        Intent income = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), income.getComponent().getClassName());
        assertEquals(detail.getString(R.string.income_details_url), income.getStringExtra(InviteActivity.LAUNCHURL));

        // The worst-luck notice leads to the envelope the system sent for this user, pid 2.
        detail.findViewById(R.id.tv_notice).performClick();
        Intent toGive = shadowOf(detail).getNextStartedActivity();
        assertExtras(toGive, "2", false, false);
        RedGiveActivity give = build(RedGiveActivity.class, toGive);
        waitRows(give);
        assertEquals("您发出的红包", text(give, R.id.tv_name));
        assertEquals(Arrays.asList(View.GONE, View.GONE),
                Arrays.asList(give.findViewById(R.id.ll_price).getVisibility(), give.findViewById(R.id.tv_check).getVisibility()));
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), worst(give.findViewById(R.id.recycler_list)));
        assertEquals("3个红包共1000元，1小时被抢光", text(give, R.id.tv_info));
        assertEquals("您于5月18日 10:02抢到的红包手气最差\n根据规则系统自动帮您发出此包，点此查看详情", text(give, R.id.tv_notice));

        // The sent screen's notice leads back to the got envelope, pid 1, closing the loop.
        give.findViewById(R.id.tv_notice).performClick();
        Intent back = shadowOf(give).getNextStartedActivity();
        assertEquals(RedDetailActivity.class.getName(), back.getComponent().getClassName());
        assertExtras(back, "1", true, true);
        RedDetailActivity again = build(RedDetailActivity.class, back);
        // Back on the second detail finishes it and the sent screen under it, while the first
        // detail stays.
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(again.isFinishing());
        assertTrue(give.isFinishing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void openEnvelopeShowsProgressAndNoFooter() {
        RedEnvelopeActivity hall = hall(1);
        final View got = records(hall, true);
        waitFor(() -> texts(got, R.id.tv_name).size() == 2);
        // Row 0 is the newest got record, pid 12, which is not the worst, so ismin is false.
        Intent open = tapRow(hall, list(got), 0);
        assertExtras(open, "12", true, false);
        RedDetailActivity detail = build(RedDetailActivity.class, open);
        waitRows(detail);
        assertEquals("600", text(detail, R.id.tv_money));
        assertEquals("已领取2/3，共1400/2000金币", text(detail, R.id.tv_info));
        // This screen has no notice view at all, so findViewById returns null.
        assertEquals(null, detail.findViewById(R.id.tv_notice));
    }

    @Test
    public void myEnvelopeListShowsTheUsersRecords() {
        main = launchMain();
        main.login("张小明", 1);
        MyEnvelopeListActivity.show(main);
        MyEnvelopeListActivity a = build(MyEnvelopeListActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Each row gives name, time and amount in that order, newest first.
        assertEquals(Arrays.asList("王芳", "5月19日 09:20", "600", "王芳", "5月18日 10:02", "200"),
                texts(list, R.id.tv_name, R.id.tv_time, R.id.tv_num));
    }

    @Test
    public void listRepliesReachingAClosedHallAreTaken() {
        main = launchMain();
        main.login("张小明", 9);
        synchronized (server.store()) {
            ActivityController<RedEnvelopeActivity> c = Robolectric.buildActivity(RedEnvelopeActivity.class,
                    new Intent(main, RedEnvelopeActivity.class)).setup();
            c.pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void emptyRepliesLeaveTheScreensEmpty() throws IOException {
        main = launchMain();
        main.login("张小明", 1);
        // The replacement server binds the same loopback port so the app's requests reach it
        // unchanged.
        int port = server.port();
        server.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends status 200 with no body, so every screen parses an empty reply.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            RedEnvelopeActivity hall = build(RedEnvelopeActivity.class, new Intent(main, RedEnvelopeActivity.class));
            // The detail and sent screens are only required not to fail on the empty replies.
            build(RedDetailActivity.class, screen(RedDetailActivity.class, "1", true));
            build(RedGiveActivity.class, screen(RedGiveActivity.class, "2", false));
            settle();
            assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(records(hall, true).findViewById(R.id.tv_empty).getVisibility(),
                    records(hall, false).findViewById(R.id.tv_empty).getVisibility()));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void noticeTapsWithoutAReplyOpenNothing() {
        main = launchMain();
        main.login("张小明", 1);
        // With the server stopped every request fails, so the screens never receive the envelope
        // their notice would open.
        server.stop();
        RedDetailActivity detail = build(RedDetailActivity.class, screen(RedDetailActivity.class, "1", true));
        RedGiveActivity give = build(RedGiveActivity.class, screen(RedGiveActivity.class, "2", false));
        settle();
        detail.findViewById(R.id.tv_notice).performClick();
        give.findViewById(R.id.tv_notice).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(shadowOf(give).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void recycledRowsMarkOnlyTheWorst() {
        for (int i = 0; i < 15; i++) {
            server.store().getJSONArray("records").add(JSON.parseObject("{pid:2,user_id:3,price:10,ismin:0,create_time:'2024-05-18 11:50:00'}"));
        }
        main = launchMain();
        main.login("张小明", 1);
        RedGiveActivity give = build(RedGiveActivity.class, screen(RedGiveActivity.class, "2", false));
        waitRows(give);
        RecyclerView list = (RecyclerView) give.findViewById(R.id.recycler_list);
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100);
            // Idling after each step lets the layout and the rebinding of recycled rows run.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(-1, worst(list).indexOf(View.VISIBLE));
    }
}
