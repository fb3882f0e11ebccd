/*
 * Tests the way from the news list's sprite to the level screen, its check dialogs, the hall and
 * grabbing an envelope, plus the bridge entry and the QR share. openChoice taps the sprite twice
 * and waits for the balance; tapLevel taps a level until a new dialog shows; openHall confirms the
 * check dialog to start the hall; grab taps the grab panel and checks the spinner. Tests edit the
 * user's gold and share status and the level and record arrays in the live server store to choose
 * which dialog appears. Across tests the level buttons must all be off while a dialog shows and
 * all back on after it closes, whichever way it closes.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.data.RedEnvelope;
import com.renbelia.newsapp.dialog.DialogBalanceInsufficient;
import com.renbelia.newsapp.dialog.DialogCheckSuccess;
import com.renbelia.newsapp.dialog.DialogNotShare;
import com.renbelia.newsapp.dialog.DialogRedEnvelope;
import com.renbelia.newsapp.dialog.DialogRedGuide;
import com.renbelia.newsapp.dialog.DialogRedNotFinish;
import com.renbelia.newsapp.dialog.DialogRuleDesc;
import com.renbelia.newsapp.plugins.PluginJavaScript;
import com.renbelia.newsapp.ui.ChoiceEnvelopeActivity;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.ui.RedEnvelopeActivity;
import com.renbelia.newsapp.utils.NoFastClickUtils;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class EnvelopeTest extends AppTestBase {
    /**
     * Level views in order 1 to 5; clickable builds its string in this order.
     */
    private static final int[] LEVELS = {R.id.id_iv_levle1, R.id.id_iv_levle2, R.id.id_iv_levle3, R.id.id_iv_levle4, R.id.id_iv_levle5};
    private MainActivity main;

    private void login(int id) {
        main = launchMain();
        main.login("张小明", id);
    }

    /**
     * Returns the live store object, so a put changes what the server replies afterwards; null
     * when no user has the id.
     */
    private JSONObject user(int id) {
        for (Object u : server.store().getJSONArray("users")) {
            if (((JSONObject) u).getIntValue("id") == id) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** The envelope screen as the news list's sprite opens it (second tap), with the balance in. */
    private ChoiceEnvelopeActivity openChoice() {
        // The sprite sits on the first page of the news fragment; the first tap must start nothing
        // and only the second starts the level screen.
        View sprite = firstPage(main.adapter.newsFragment).getView().findViewById(R.id.id_iv_start_red);
        sprite.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        sprite.performClick();
        final ChoiceEnvelopeActivity a = build(ChoiceEnvelopeActivity.class, shadowOf(main).getNextStartedActivity());
        // The balance text reads "0" until the balance reply is bound.
        waitFor(() -> !"0".equals(((TextView) a.findViewById(R.id.tv_money)).getText().toString()));
        return a;
    }

    /**
     * The class check fails with a clear message when the started intent targets another screen.
     */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a level (again while the level list is still loading, as the code asks) until a dialog opens. */
    private static Dialog tapLevel(Activity a, int id) {
        final View level = a.findViewById(id);
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            if (ShadowDialog.getLatestDialog() != before) {
                return true;
            }
            if (level.isClickable()) {
                level.performClick();
            }
            return false;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * One character per LEVELS entry: all clickable, or none.
     */
    private static final String ON = "11111";
    private static final String OFF = "00000";

    private static String clickable(Activity a) {
        String out = "";
        for (int id : LEVELS) {
            out += a.findViewById(id).isClickable() ? "1" : "0";
        }
        return out;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Every external page in these tests opens InviteActivity with its URL in the "launchUrl"
     * extra.
     */
    private String startedUrl(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("launchUrl");
    }

    /** Opens the hall of that level as the check's confirmation does. */
    private RedEnvelopeActivity openHall(int level) {
        // Confirming the check dialog of the chosen level is what starts the hall.
        ChoiceEnvelopeActivity choice = openChoice();
        tapLevel(choice, level).findViewById(R.id.tv_agreen).performClick();
        return build(RedEnvelopeActivity.class, shadowOf(choice).getNextStartedActivity());
    }

    /** A tap on the grab panel a second after the last one (and a quick second tap): the spinner, then the request. */
    private static void grab(RedEnvelopeActivity hall, boolean twice) {
        // The call and the one-second idle place the panel tap a second after the last recorded
        // click, so it is not taken as a quick tap; a second tap right after it is.
        NoFastClickUtils.isFastClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hall.findViewById(R.id.qiang_panel).performClick();
        if (twice) {
            hall.findViewById(R.id.qiang_panel).performClick();
        }
        // The spinner must show at once, before any reply, and the 200ms idle then lets the
        // request go out.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static Dialog waitDialog(final Class<?> type) {
        // Both type and showing are checked, because a closed dialog of that type can still be the
        // latest.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void levelCheckLeadsToTheHall() {
        login(1);
        ChoiceEnvelopeActivity choice = openChoice();
        // User 1 has 3000 gold in the store.
        assertEquals("3000", ((TextView) choice.findViewById(R.id.tv_money)).getText().toString());

        choice.findViewById(R.id.tv_rule_desc).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRuleDesc);
        ShadowDialog.getLatestDialog().dismiss();

        // With enough gold the balance tap opens the withdraw page rather than a dialog.
        choice.findViewById(R.id.layout_money).performClick();
        assertEquals(choice.getString(R.string.withdraw_cash_url), startedUrl(choice));

        // Level 1 costs 1000, within user 1's gold, so the check succeeds.
        Dialog check = tapLevel(choice, R.id.id_iv_levle1);
        assertTrue(check instanceof DialogCheckSuccess);
        assertEquals("1000金币3个包", text(check, R.id.tv_title));
        assertEquals(R.mipmap.choise_levle1_top,
                shadowOf(((ImageView) check.findViewById(R.id.iv_top_pic)).getDrawable()).getCreatedFromResId());
        // While the check dialog shows every level is disabled, and confirming re-enables them
        // before the hall starts.
        assertEquals(OFF, clickable(choice));
        check.findViewById(R.id.tv_agreen).performClick();
        assertFalse(check.isShowing());
        assertEquals(ON, clickable(choice));
        Intent hall = shadowOf(choice).getNextStartedActivity();
        assertEquals(RedEnvelopeActivity.class.getName(), hall.getComponent().getClassName());
        // The hall gets the level's price and share count as string extras.
        assertEquals("1000", hall.getStringExtra("level_price"));
        assertEquals("3", hall.getStringExtra("red_num"));
    }

    @Test
    public void loggedOutTheBridgeScreenAsksToLogIn() throws JSONException {
        // No login here, so the level screen the bridge opens asks the user to log in.
        main = launchMain();
        PluginJavaScript bridge = new PluginJavaScript();
        // No web view is passed and execute gets a null callback context; the action only needs
        // the activity from CordovaInterfaceImpl.
        bridge.privateInitialize("PluginJavaScript", new CordovaInterfaceImpl(main), null, new CordovaPreferences());
        bridge.execute("goToCompentRedpacket", new org.json.JSONArray(), null);
        ChoiceEnvelopeActivity choice = build(ChoiceEnvelopeActivity.class, shadowOf(main).getNextStartedActivity());

        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本功能需要您登录后才能愉快玩耍，是否立即登录？", shadowOf(login).getMessage().toString());
        // Agreeing finishes the level screen and switches the main pager to item 3.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(choice.isFinishing());
        assertEquals(3, main.mVP.getCurrentItem());
    }

    @Test
    public void levelsPairWithTheListFromItsEndAndEveryCloseTurnsTheButtonsBackOn() {
        JSONArray levels = server.store().getJSONArray("levels");
        for (int i = 0; i < levels.size(); i++) {
            levels.getJSONObject(i).put("num", String.valueOf(i + 1));
        }
        login(1);
        user(1).put("gold", 60000);
        ChoiceEnvelopeActivity choice = openChoice();
        String[] prices = {"1000", "2000", "5000", "10000", "50000"};
        int[] tops = {R.mipmap.choise_levle1_top, R.mipmap.choise_levle2_top, R.mipmap.choise_levle3_top,
                R.mipmap.choise_levle4_top, R.mipmap.choise_levle5_top};
        for (int i = 0; i < 5; i++) {
            Dialog check = tapLevel(choice, LEVELS[i]);
            assertEquals(prices[i] + "金币" + (5 - i) + "个包", text(check, R.id.tv_title));
            assertEquals(prices[i] + "金币红包", text(check, R.id.tv_sub_title));
            assertEquals(tops[i], shadowOf(((ImageView) check.findViewById(R.id.iv_top_pic)).getDrawable()).getCreatedFromResId());
            assertEquals(OFF, clickable(choice));
            // Even steps close with the close icon and odd ones with the back key, so both ways of
            // closing are checked to re-enable the levels.
            if (i % 2 == 0) {
                check.findViewById(R.id.iv_close).performClick();
            } else {
                check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertFalse(check.isShowing());
            assertEquals(ON, clickable(choice));
        }
    }

    @Test
    public void checkStatusesAndBalanceTapOpenTheirDialogs() {
        login(1);
        // 500 gold is below every level's price, the lowest being 1000.
        user(1).put("gold", 500);
        ChoiceEnvelopeActivity choice = openChoice();
        assertEquals("500", ((TextView) choice.findViewById(R.id.tv_money)).getText().toString());

        // With too little gold the balance tap opens the insufficient-balance dialog, whose button
        // leads to the gold-collecting page.
        choice.findViewById(R.id.layout_money).performClick();
        Dialog low = ShadowDialog.getLatestDialog();
        assertTrue(low instanceof DialogBalanceInsufficient);
        low.findViewById(R.id.tv_balance_go).performClick();
        assertFalse(low.isShowing());
        assertEquals(choice.getString(R.string.collect_gold_server_url), startedUrl(choice));

        // Closing and confirming this dialog must both re-enable the levels.
        Dialog toIq = tapLevel(choice, R.id.id_iv_levle1);
        assertTrue(toIq instanceof DialogBalanceInsufficient);
        assertEquals(OFF, clickable(choice));
        toIq.findViewById(R.id.iv_close).performClick();
        assertEquals(ON, clickable(choice));
        tapLevel(choice, R.id.id_iv_levle1).findViewById(R.id.tv_balance_go).performClick();
        assertEquals(ON, clickable(choice));
        assertEquals(choice.getString(R.string.collect_gold_server_url), startedUrl(choice));

        // With enough gold the share status alone chooses the dialog: "to_share" gives the
        // insufficient-balance dialog and "today_to_share" the share one.
        user(1).put("gold", 3000);
        String[] statuses = {"to_share", "today_to_share"};
        Class<?>[] dialogs = {DialogBalanceInsufficient.class, DialogNotShare.class};
        int[] buttons = {R.id.tv_balance_go, R.id.tv_share_go};
        for (int i = 0; i < 2; i++) {
            user(1).put("share_status", statuses[i]);
            // The main pager is moved off tab 0 first, so the button's switch back to tab 0 can be
            // seen.
            main.setTab(1);
            // A fresh level screen per pass, because each pass's button finishes the previous one.
            choice = build(ChoiceEnvelopeActivity.class, new Intent(main, ChoiceEnvelopeActivity.class));
            Dialog share = tapLevel(choice, R.id.id_iv_levle2);
            assertTrue(dialogs[i].isInstance(share));
            share.findViewById(R.id.iv_close).performClick();
            assertEquals(ON, clickable(choice));
            tapLevel(choice, R.id.id_iv_levle2).findViewById(buttons[i]).performClick();
            assertEquals(ON, clickable(choice));
            assertEquals(0, main.mVP.getCurrentItem());
            assertTrue(choice.isFinishing());
        }
    }

    @Test
    public void grabInTheHall() {
        login(1);
        // the last share of the 1000 envelope is the worst: the server sends the next one for user 1
        ((JSONObject) server.store().getJSONArray("records").get(7)).put("price", 500);
        RedEnvelopeActivity hall = openHall(R.id.id_iv_levle1);
        // The first hall visit shows the guide dialog, and a tap on its layout closes it.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DialogRedGuide);
        guide.findViewById(R.id.layout_guide).performClick();
        assertFalse(guide.isShowing());
        assertEquals("1000金币3个包", ((TextView) hall.findViewById(R.id.red_envelope_num)).getText().toString());
        // Three names are the two got rows and the one sent row across both pages.
        waitFor(() -> texts(hall.findViewById(R.id.viewpager), R.id.tv_name).size() == 3);

        // Grabbing yields the envelope the server sent: the sender's name and 100 coins.
        grab(hall, false);
        Dialog open = waitDialog(DialogRedEnvelope.class);
        assertEquals("赵强的红包", text(open, R.id.user_name));
        assertEquals("赵强", text(open, R.id.send_name));
        assertEquals("100", text(open, R.id.coin_num));
        // The dialog's envelope is written to a parcel and read back, so its parcel form keeps the
        // sender name and price.
        Parcel parcel = Parcel.obtain();
        ((RedEnvelope) ReflectionHelpers.getField(open, "redEnvelope")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RedEnvelope passed = RedEnvelope.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("赵强", "100"), Arrays.asList(passed.pkg.name, passed.rec.price));
        // The store starts with 13 records (the last grab test checks that count), so the new grab
        // record sits at index 13: user 1, pid 11, price 100.
        JSONObject rec = (JSONObject) server.store().getJSONArray("records").get(13);
        assertEquals(Arrays.asList(1, 11, 100), Arrays.asList(rec.getIntValue("user_id"), rec.getIntValue("pid"), rec.getIntValue("price")));
        // Both lists reload after the grab, showing the new got row first.
        waitFor(() -> texts(hall.findViewById(R.id.viewpager), R.id.tv_name).size() == 5);
        assertEquals(Arrays.asList("赵强", "王芳", "王芳", "入门档", "入门档"), texts(hall.findViewById(R.id.viewpager), R.id.tv_name));

        ViewPager pager = (ViewPager) hall.findViewById(R.id.viewpager);
        TextView left = (TextView) hall.findViewById(R.id.left_button);
        TextView right = (TextView) hall.findViewById(R.id.right_button);
        int white = hall.getResources().getColor(R.color.font_color_white);
        int red = hall.getResources().getColor(R.color.font_color_red);
        // The right tab moves the pager to page 1 and swaps the two tabs' text colours; the left
        // tab swaps them back.
        right.performClick();
        assertEquals(Arrays.asList(1, red, white), Arrays.asList(pager.getCurrentItem(), left.getCurrentTextColor(), right.getCurrentTextColor()));
        left.performClick();
        assertEquals(Arrays.asList(0, white, red), Arrays.asList(pager.getCurrentItem(), left.getCurrentTextColor(), right.getCurrentTextColor()));

        open.findViewById(R.id.dismiss).performClick();
        // A second hall build shows no guide, so the guide appears only on the first visit.
        build(RedEnvelopeActivity.class, new Intent(main, RedEnvelopeActivity.class));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogRedGuide);
    }

    @Test
    public void afterAGrabTheListsReloadFromTheirFirstPage() {
        login(1);
        synchronized (server.store()) {
            // Twelve extra got records for user 1 make fourteen, more than one page.
            for (int i = 0; i < 12; i++) {
                server.store().getJSONArray("records").add(JSON.parseObject("{id:" + (20 + i)
                        + ",pid:1,user_id:1,price:10,ismax:0,ismin:0,sort:4,create_time:'2024-05-17 10:00:00'}"));
            }
        }
        RedEnvelopeActivity hall = openHall(R.id.id_iv_levle1);
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView got = (RecyclerView) ((Fragment) ReflectionHelpers.getField(hall, "fragment1")).getView().findViewById(R.id.recycle_view);
        // Eleven items are, per the test's name and comment, a page of ten rows plus the footer.
        waitFor(() -> got.getAdapter().getItemCount() == 11);
        // a swipe up to the end of the list loads its second page
        long t = SystemClock.uptimeMillis();
        float x = got.getWidth() / 2f;
        got.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, got.getHeight() - 5, 0));
        for (int i = 1; i <= 10; i++) {
            got.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, got.getHeight() - 5 - i * 300, 0));
        }
        got.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, got.getHeight() - 3005, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second page brings the rest: 14 items.
        waitFor(() -> got.getAdapter().getItemCount() == 14);

        grab(hall, false);
        waitDialog(DialogRedEnvelope.class);
        // After the grab the list is reloaded from its first page, back to 11 items, with the new
        // envelope's sender at the top.
        waitFor(() -> got.getAdapter().getItemCount() == 11);
        got.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals("赵强", texts(got, R.id.tv_name).get(0));
    }

    @Test
    public void aGrabReplyReachingAClosedHallOpensNothing() {
        login(1);
        // The hall is built through the controller so it can be paused, stopped and destroyed.
        RedEnvelopeActivity.show(main, "1000", "3");
        ActivityController<RedEnvelopeActivity> c = Robolectric.buildActivity(RedEnvelopeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The grab, the cancel, the back press and the teardown all happen while the store's
        // monitor is held.
        synchronized (server.store()) {
            grab(c.get(), false);
            ShadowDialog.getLatestDialog().cancel();
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
        settle();
        // After settle the spinner is still the latest dialog, so the late grab reply opened no
        // envelope dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void theListenerDialogOpensAndItsButtonCallsTheListener() {
        main = launchMain();
        final View[] tapped = {null};
        // The listener gets the tapped view, stored in an array so the lambda can set it.
        DialogRedEnvelope dialog = new DialogRedEnvelope(main, v -> tapped[0] = v);
        dialog.showDialog();
        dialog.findViewById(R.id.open_button).performClick();
        assertEquals(R.id.open_button, tapped[0].getId());
    }

    @Test
    public void grabStatusesOpenTheirDialogsAndQuickTapsSendOneRequest() {
        login(1);
        RedEnvelopeActivity.show(main, "2000", "3");
        RedEnvelopeActivity hall = build(RedEnvelopeActivity.class, shadowOf(main).getNextStartedActivity());
        // Two quick taps must give just one spinner and one unfinished dialog, i.e. one request.
        grab(hall, true);
        Dialog wait = waitDialog(DialogRedNotFinish.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int spinners = 0;
        int notFinished = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            spinners += d instanceof ProgressDialog ? 1 : 0;
            notFinished += d instanceof DialogRedNotFinish ? 1 : 0;
        }
        assertEquals(Arrays.asList(1, 1), Arrays.asList(spinners, notFinished));
        wait.findViewById(R.id.iv_close).performClick();

        // 100 gold is too little for the level, so the grab opens the insufficient-balance dialog,
        // whose button opens the gold-collecting page.
        user(1).put("gold", 100);
        grab(hall, false);
        waitDialog(DialogBalanceInsufficient.class).findViewById(R.id.tv_balance_go).performClick();
        assertEquals(hall.getString(R.string.collect_gold_server_url), startedUrl(hall));

        // With enough gold but share status "to_share" the same dialog shows, and its button now
        // returns main to tab 0 and finishes the hall.
        user(1).put("gold", 3000);
        user(1).put("share_status", "to_share");
        main.setTab(1);
        grab(hall, false);
        waitDialog(DialogBalanceInsufficient.class).findViewById(R.id.tv_balance_go).performClick();
        assertEquals(0, main.mVP.getCurrentItem());
        assertTrue(hall.isFinishing());
        // Still 13 records: none of these grabs added one.
        assertEquals(13, server.store().getJSONArray("records").size());
    }

    @Test
    public void qrImageIsDownloadedWhenMissingThenShared() {
        login(1);
        ChoiceEnvelopeActivity choice = openChoice();
        // Opening the level screen downloads pic.png into BwzApplication.PATH; deleting it makes
        // the next share tap download it again instead of sharing.
        final File qr = new File(BwzApplication.PATH + "pic.png");
        waitFor(qr::exists);
        assertTrue(qr.delete());
        View action = choice.findViewById(R.id.title_bar_action_button);
        action.performClick();
        assertNull(shadowOf(choice).getNextStartedActivity());
        waitFor(qr::exists);
        action.performClick();
        assertSharesQr(shadowOf(choice).getNextStartedActivity(), qr);

        tapLevel(choice, R.id.id_iv_levle1).findViewById(R.id.tv_agreen).performClick();
        RedEnvelopeActivity hall = build(RedEnvelopeActivity.class, shadowOf(choice).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) hall.findViewById(R.id.toolbar);
        assertTrue(qr.delete());
        // The hall's toolbar menu item follows the same rule: nothing starts while the file is
        // missing, and it shares once the file is back.
        toolbar.getMenu().performIdentifierAction(R.id.action_menu, 0);
        assertNull(shadowOf(hall).getNextStartedActivity());
        waitFor(qr::exists);
        toolbar.getMenu().performIdentifierAction(R.id.action_menu, 0);
        assertSharesQr(shadowOf(hall).getNextStartedActivity(), qr);
    }

    /**
     * A share is a chooser wrapping ACTION_SEND whose stream extra is the file URI of the QR
     * image.
     */
    private static void assertSharesQr(Intent chooser, File qr) {
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(qr), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
