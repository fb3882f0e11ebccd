/*
 * Tests of MainActivity's friends tab and the friend profile screen, plus static helpers that
 * FriendScreensTest imports. The helpers fall into three kinds. Some seed and read the server's
 * JSON store (addUser, user, lastRequest). Some wait by passing waitFor a Callable that is polled
 * until true; the row-based ones idle the main looper 20 ms on each poll. Others reach into views
 * (row, name, badge, menu, pull). Edits made while the server is running sit inside
 * synchronized(server.store()) blocks, the same lock addUser holds when seeding.
 */
package com.renbelia.newsapp.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.AppTestBase;
import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.components.CommonDialog;
import com.renbelia.newsapp.components.PigAnimationDialog;
import com.renbelia.newsapp.plugins.PluginCallJs;
import com.renbelia.newsapp.ui.AddFirendListActivity;
import com.renbelia.newsapp.ui.FriendInfoActivity;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.ui.NearbyActivity;
import com.renbelia.newsapp.view.BadgeView;

import newsserver.NewsServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class FriendsTest extends AppTestBase {

    @Test
    public void friendsTab() {
        // User 5 has no friends, so they show up under the system-users header with an add button.
        addUser(server, 5, "陈晨", "13500135000");
        MainActivity main = launchMain();
        // Opening the friends tab while logged out asks for login, and the loading layout stays
        // hidden.
        main.setTab(2);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本功能需要您登录后才能愉快玩耍，是否立即登录？", shadowOf(login).getMessage().toString());
        assertEquals(View.GONE, main.adapter.friendsFragment.getView().findViewById(R.id.loadingLayout).getVisibility());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the login dialog moves the pager to item 3.
        assertEquals(3, main.mVP.getCurrentItem());

        RecyclerView list = open(main, "张小明", 1);
        // Row 0 is the top entry with the request badge, rows 1–2 are friends, row 3 is the
        // system-users header, and rows 4–5 are non-friends.
        waitRows(list, 6);
        assertEquals(Arrays.asList("李华", "累积金币： 8600金币", "王芳", "累积金币： 12800金币"),
                texts(list, R.id.friends_item_name, R.id.friends_item_gold).subList(0, 4));
        assertEquals("系统用户", ((TextView) row(list, 3)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 3).getVisibility());
        assertEquals(Arrays.asList("赵强", "陈晨"), Arrays.asList(name(row(list, 4)), name(row(list, 5))));
        // The badge reads 1 here; refreshAndLoadMore shows it turning invisible once the third
        // stored request is set to status 3.
        BadgeView badge = badge(row(list, 0));
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        Button add = (Button) row(list, 5).findViewById(R.id.sysuser_addbtn);
        add.performClick();
        waitText(add, "待验证");
        assertFalse(add.isEnabled());
        assertEquals("好友请求已发送，等待对方验证", ShadowToast.getTextOfLatestToast());
        assertEquals("1,5,1", lastRequest(server));

        // A long press on a friend row opens a popup whose delete entry removes that friend; only
        // user 2 is left in user 1's friends.
        row(list, 2).performLongClick();
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.pwb_delete).performClick();
        assertFalse(popup.isShowing());
        waitRows(list, 5);
        // texts collects friend names from friend rows only, so the header and the top entry add
        // nothing.
        assertEquals(Arrays.asList("李华", "赵强", "陈晨"), texts(list, R.id.friends_item_name));
        assertEquals("[2]", user(server, 1).getJSONArray("friends").toString());

        Class<?>[] screens = {InviteActivity.class, AddFirendListActivity.class, NearbyActivity.class};
        // menu reopens the popup on each call, so item i always comes from a fresh popup.
        for (int i = 0; i < 3; i++) {
            Intent next = menu(main, i);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        assertEquals(Arrays.asList("邀请好友", "添加好友", "附近的人"), texts(latestPopup().getContentView(), R.id.title_popup_item_title));
        // The invite intent carries the server URL from the string resources.
        assertEquals(main.getString(R.string.ignve_server_url), menu(main, 0).getStringExtra(InviteActivity.LAUNCHURL));
    }

    @Test
    public void refreshAndLoadMore() {
        for (int id = 10; id < 22; id++) {
            // Twelve more friends of user 1, so the friends list spans more than one page.
            addUser(server, id, "好友" + id, "1380000" + id + "00", 1);
        }
        MainActivity main = launchMain();
        RecyclerView list = open(main, "张小明", 1);
        waitRows(list, 13);
        // Scrolls at most five times, idling 150 ms after each, until the second page changes the
        // count from 13.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 13; i++) {
            list.scrollBy(0, 2000);
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        }
        waitRows(list, 17);
        assertEquals("好友21", name(row(list, 14)));
        assertEquals("赵强", name(row(list, 16)));
        // choosing the tab again starts from the first page
        main.setTab(0);
        main.setTab(2);
        waitRows(list, 13);

        // Drops friend 21 and sets the third stored request to status 3 on the server, without the
        // app seeing it until the pull.
        synchronized (server.store()) {
            user(server, 1).getJSONArray("friends").remove(Integer.valueOf(21));
            server.store().getJSONArray("requests").getJSONObject(2).put("status", 3);
        }
        // The pull starts with the list back at its first row.
        row(list, 0);
        pull(main);
        waitRows(list, 14);
        // After the refresh user 21 is no longer a friend and appears in row 13, under the
        // system-users section.
        assertEquals(Arrays.asList("好友17", "赵强", "好友21"),
                Arrays.asList(name(row(list, 10)), name(row(list, 12)), name(row(list, 13))));
        assertEquals(View.INVISIBLE, badge(row(list, 0)).getVisibility());
    }

    @Test
    public void friendProfileCollectsGold() {
        MainActivity main = launchMain();
        RecyclerView list = open(main, "张小明", 1);
        // Row 1 is the first friend; its green button is enabled because that friend has rewards
        // to collect.
        assertTrue(row(list, 1).findViewById(R.id.green_button).isEnabled());
        row(list, 1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, opened.intent).setup().get();
        // Waiting for the total-gold text ensures the profile data has loaded before anything else
        // is read.
        waitText((TextView) info.findViewById(R.id.allprice_text), "累计金币：8600");
        assertEquals(Arrays.asList("李华", "直推粉丝：3", "全部粉丝：9", "未领奖励：30金币"), texts(info.getWindow().getDecorView(),
                R.id.name_text, R.id.fans_num_text, R.id.allfans_num_text, R.id.invited));
        // The fans button starts disabled; the other four have rewards.
        assertEquals("[true, true, true, false, true]", enabled(info));

        // User 1 starts with 3000 gold. Each enabled button adds its amount in BUTTONS order: 3000
        // + 30 = 3030, + 12 = 3042, + 8 = 3050, then fans is skipped and + 5 = 3055.
        int gold = 3000;
        int[] amounts = {30, 12, 8, 0, 5};
        for (int i = 0; i < 5; i++) {
            if (amounts[i] > 0) {
                View btn = info.findViewById(BUTTONS[i]);
                btn.performClick();
                // Each collect disables its button, shows the pig dialog with the amount, and the
                // stored gold is checked only after the dialog closes.
                waitEnabled(btn, false);
                final Dialog pig = ShadowDialog.getLatestDialog();
                assertTrue(pig instanceof PigAnimationDialog);
                assertEquals("+" + amounts[i] + " 金币", ((TextView) pig.findViewById(R.id.pig_price_text)).getText().toString());
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return !pig.isShowing();
                    }
                });
                gold += amounts[i];
                assertEquals(gold, user(server, 1).getIntValue("gold"));
            }
        }
        assertEquals("[false, false, false, false, false]", enabled(info));

        info.findViewById(R.id.info_back).performClick();
        assertEquals("refreshItem", shadowOf(info).getResultIntent().getStringExtra("status"));
        // The profile's result is passed to MainActivity by hand; with status refreshItem, row 1's
        // green button turns disabled.
        shadowOf(main).receiveResult(opened.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertFalse(row(list, 1).findViewById(R.id.green_button).isEnabled());
    }

    @Test
    public void profileButtonsAndInviteDialog() throws Exception {
        JSONObject gi = addUser(server, 5, "陈晨", "13500135000", 1).getJSONObject("goldInfo");
        // Gives user 5 collectable amounts; the screen then enables only the invited and fans
        // buttons.
        gi.putAll(JSON.parseObject("{invited:10,invited_num:1,share_read:10,iread_num:2,fans:7,fans_num:3}"));
        MainActivity main = launchMain();
        main.login("张小明", 1);
        // profile opens the screen directly with id "5" and status 0, without tapping a list row.
        FriendInfoActivity info = profile(main, "5", 0);
        waitText((TextView) info.findViewById(R.id.name_text), "陈晨");
        assertEquals("[true, false, false, true, false]", enabled(info));

        // nothing left to collect (taken meanwhile): status 5, the invite dialog, the page told
        final List<String> page = new ArrayList<>();
        // Registers a listener through the plugin, so every message the app sends to the page is
        // recorded in `page`.
        new PluginCallJs().execute("listen", new JSONArray(), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                page.add(result.getStrMessage());
            }
        });
        // Zeroes the amounts on the server after the screen has loaded, so the tap finds nothing
        // left even though the button is enabled.
        synchronized (server.store()) {
            gi.putAll(JSON.parseObject("{invited:0,share_read:0,fans:0}"));
        }
        info.findViewById(R.id.invited_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CommonDialog;
            }
        });
        // The latest dialog was just checked to be a CommonDialog, and it is read here as an
        // AlertDialog.
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("TA暂时没有可领取的奖励，邀请更多好友一起赚金币吧", shadowOf(invite).getMessage().toString());
        // Confirming starts InviteActivity, finishes the profile and sends showInvited to the page
        // listener.
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(InviteActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertEquals("showInvited", page.get(page.size() - 1));

        // not a friend: no rewards; the add button follows the status it was opened with
        String[] labels = {"加好友", "已添加", "待验证"};
        // The opening status indexes labels; only status 0 leaves the add button enabled.
        for (int status = 0; status < 3; status++) {
            FriendInfoActivity other = profile(main, "4", status);
            waitText((TextView) other.findViewById(R.id.name_text), "赵强");
            assertEquals(View.GONE, other.findViewById(R.id.mainView).getVisibility());
            assertEquals(View.VISIBLE, other.findViewById(R.id.noFriendView).getVisibility());
            Button add = (Button) other.findViewById(R.id.noFriendAddButton);
            assertEquals(labels[status], add.getText().toString());
            assertEquals(status == 0, add.isEnabled());
        }
    }

    @Test
    public void listPositionsWithoutFriendsOrSystemUsers() {
        MainActivity main = launchMain();
        // Logs in as user 4, who has no friends: row 0 shows the add-friend prompt, row 1 the
        // header, and rows 2–4 the other users.
        final RecyclerView list = open(main, "赵强", 4);
        waitRows(list, 5);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.add_friend).getVisibility());
        assertEquals("系统用户", ((TextView) row(list, 1)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).getVisibility());
        assertEquals(Arrays.asList("张小明", "李华", "王芳"), Arrays.asList(name(row(list, 2)), name(row(list, 3)), name(row(list, 4))));

        synchronized (server.store()) {
            // Links users 1 to 3 with user 4 in both directions, under the store lock.
            for (int id = 1; id < 4; id++) {
                user(server, 4).getJSONArray("friends").add(id);
                user(server, id).getJSONArray("friends").add(4);
            }
        }
        // Switching tabs away and back reloads the list from the first page.
        main.setTab(0);
        main.setTab(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the last item has view type 2; that item is the now-hidden
                // system-users header, since no non-friends remain.
                return list.getAdapter().getItemCount() == 5 && list.getAdapter().getItemViewType(4) == 2;
            }
        });
        assertEquals(Arrays.asList("张小明", "李华", "王芳"), Arrays.asList(name(row(list, 1)), name(row(list, 2)), name(row(list, 3))));
        assertEquals(View.GONE, row(list, 4).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.add_friend).getVisibility());
    }

    /**
     * Order matches the amounts in friendProfileCollectsGold and the flags returned by enabled.
     */
    private static final int[] BUTTONS = {R.id.invited_btn, R.id.share_read_btn, R.id.iread_btn, R.id.fans_btn, R.id.fans_active_btn};

    /**
     * Returns List.toString of the flags, e.g. "[true, true, true, false, true]", so whole button
     * states compare as one string.
     */
    static String enabled(Activity a) {
        List<Boolean> out = new ArrayList<>();
        for (int id : BUTTONS) {
            out.add(a.findViewById(id).isEnabled());
        }
        return out.toString();
    }

    static FriendInfoActivity profile(MainActivity main, String id, int status) {
        // Both extras are set directly: the id as a string and the status as an int.
        return Robolectric.buildActivity(FriendInfoActivity.class, new Intent(main, FriendInfoActivity.class)
                .putExtra("id", id).putExtra("status", status)).setup().get();
    }

    /** Opens the title-bar menu and taps item i; the screen it starts. */
    static Intent menu(MainActivity main, int i) {
        // Opens the title popup from the friends fragment's right button; the popup is read back
        // from the application shadow.
        main.adapter.friendsFragment.getView().findViewById(R.id.tooltitle_right_btn).performClick();
        ((ViewGroup) latestPopup().getContentView().findViewById(R.id.title_popup_list)).getChildAt(i).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Pulls the list down; the spinner's animation is ended by hand (nothing draws here). */
    static void pull(MainActivity main) {
        ViewGroup swipe = (ViewGroup) main.adapter.friendsFragment.getView().findViewById(R.id.swipe_layout);
        // The gesture goes from y 10 to y 640 in 40-pixel steps, each event time offset by its y
        // in ms, and lifts at 700 ms.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // Any child with a running animation gets onAnimationEnd through reflection, so the
        // refresh continues without drawing.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    // ---- shared with FriendScreensTest

    /** Logs in, shows the friends tab and waits for its first rows. */
    static RecyclerView open(MainActivity main, String name, int id) {
        main.login(name, id);
        main.setTab(2);
        final RecyclerView list = (RecyclerView) main.adapter.friendsFragment.getView().findViewById(R.id.friends_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                // More than two items and more than two laid-out children mean rows beyond the
                // fixed top entries have loaded.
                return list.getAdapter().getItemCount() > 2 && list.getChildCount() > 2;
            }
        });
        return list;
    }

    static void waitRows(final RecyclerView list, final int n) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                // Requires exactly n items and at least one laid-out child, so a count change
                // alone, before layout, does not end the wait.
                return list.getAdapter().getItemCount() == n && list.getChildCount() > 0;
            }
        });
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets layout bind the holder; findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.friends_item_name)).getText().toString();
    }

    static void waitText(final TextView v, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(v.getText().toString());
            }
        });
    }

    static void waitEnabled(final View v, final boolean enabled) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return v.isEnabled() == enabled;
            }
        });
    }

    static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Depth-first search that returns the first BadgeView under v, or null if there is none.
     */
    static BadgeView badge(View v) {
        if (v instanceof BadgeView) {
            return (BadgeView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            BadgeView b = badge(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** "from,to,status" of the newest friend request on the server. */
    static String lastRequest(NewsServer s) {
        com.alibaba.fastjson.JSONArray all = s.store().getJSONArray("requests");
        // The newest request is the last element, so the store needs at least one request.
        JSONObject r = all.getJSONObject(all.size() - 1);
        return r.get("from") + "," + r.get("to") + "," + r.get("status");
    }

    static JSONObject user(NewsServer s, int id) {
        // Linear scan by id; returns null when no user matches.
        for (Object o : s.store().getJSONArray("users")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A user with no rewards, friend of the given ids. */
    static JSONObject addUser(NewsServer s, int id, String name, String mobile, int... friends) {
        // Gold is id * 10, so user 5 gets 50; every goldInfo amount starts at zero.
        JSONObject u = JSON.parseObject(String.format("{id:%d,name:'%s',mobile:'%s',pic:'http://news.example/images/pic.png',"
                + "gold:%d,elect_num:0,fans_num:0,friends:[],goldInfo:{invited:0,invited_num:0,share_read:0,share_read_num:0,"
                + "iread:0,iread_num:0,fans:0,fans_num:0,fans_active:0,fans_active_num:0}}", id, name, mobile, id * 10));
        // Each friend id must already be in the store, since its friends list is updated too. The
        // returned object is the one stored, so edits through it change the server's data.
        synchronized (s.store()) {
            s.store().getJSONArray("users").add(u);
            for (int f : friends) {
                u.getJSONArray("friends").add(f);
                user(s, f).getJSONArray("friends").add(id);
            }
        }
        return u;
    }
}
