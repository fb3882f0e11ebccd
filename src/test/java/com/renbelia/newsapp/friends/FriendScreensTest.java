/*
 * Robolectric tests drive the friend search, add-by-mobile, recommended-users and friend-request
 * screens against a local NewsServer whose JSON store they seed and then inspect. Each test seeds
 * users or requests with helpers statically imported from FriendsTest. It then reaches a screen
 * either through MainActivity or by building the activity from the intent MainActivity started. It
 * polls the main looper until the list reaches the expected row count, and checks row texts and
 * the newest stored request. The `server` field is shared state: dropWhileScrolling stops it and
 * starts a new one on the same port with the same store, so later requests in a test still see the
 * seeded data.
 */
package com.renbelia.newsapp.friends;

import static com.renbelia.newsapp.friends.FriendsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.AppTestBase;
import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.ui.AddFirendListActivity;
import com.renbelia.newsapp.ui.ConfirmFirendListActivity;
import com.renbelia.newsapp.ui.FriendInfoActivity;
import com.renbelia.newsapp.ui.NearbyActivity;
import com.renbelia.newsapp.ui.SearchFriendActivity;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class FriendScreensTest extends AppTestBase {

    @Test
    public void searchMyFriends() {
        // The trailing friend id 1 links user 5 and user 1 both ways, which is why the search list
        // holds three rows instead of two.
        addUser(server, 5, "王小丽", "13500135000", 1);
        MainActivity main = launchMain();
        // Row 0 of the friends list carries the search field; its click must start
        // SearchFriendActivity, and that exact intent is reused to build the screen.
        row(open(main, "张小明", 1), 0).findViewById(R.id.searchText).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), it.getComponent().getClassName());
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, it).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_result_list);
        waitRows(list, 3);
        assertEquals(Arrays.asList("李华", "累计金币： 8600金币", "王芳", "累计金币： 12800金币", "王小丽", "累计金币： 50金币"),
                texts(list, R.id.friends_item_name, R.id.friends_item_gold));
        // Leaves the box holding a two-character prefix, so each later setText replaces typed text
        // rather than starting from an empty box.
        typeQuickly(search);

        TextView box = (TextView) search.findViewById(R.id.searchaddress);
        box.setText("王");
        waitRows(list, 2);
        assertEquals(Arrays.asList("王芳", "王小丽"), texts(list, R.id.friends_item_name));
        // A full mobile number matches by phone, not by name, so one row remains; clicking it
        // shows that user's id is 2.
        box.setText("13900139000");
        waitRows(list, 1);
        assertEquals(Arrays.asList("李华"), texts(list, R.id.friends_item_name));
        row(list, 0).performClick();
        // The profile receives the user id as a string extra, not an int.
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void addByMobile() {
        addUser(server, 5, "陈晨", "13500135000");
        AddFirendListActivity add = addScreen();
        RecyclerView list = (RecyclerView) add.findViewById(R.id.add_search_result_list);
        TextView box = (TextView) add.findViewById(R.id.add_searchaddress);
        // Each case holds the mobile to type, the nickname expected, and the button label
        // expected. The cases cover an existing friend, a pending request and a stranger, and only
        // the stranger's add label leaves the button enabled.
        String[][] cases = {{"13900139000", "李华", "已添加"}, {"13600136000", "赵强", "待验证"}, {"13500135000", "陈晨", "加好友"}};
        for (String[] c : cases) {
            box.setText(c[0]);
            // rowNamed demands exactly one row with this nickname, so a leftover row from the
            // previous number cannot satisfy the wait.
            waitFor(rowNamed(list, c[1]));
            Button btn = (Button) row(list, 0).findViewById(R.id.addbtn);
            assertEquals(c[2], btn.getText().toString());
            assertEquals(c[2].equals("加好友"), btn.isEnabled());
        }
        // After the loop the list shows user 5, whose gold is 50 because addUser sets gold to id *
        // 10.
        assertEquals("累计金币： 50金币", texts(list, R.id.add_price_text).get(0));
        Button btn = (Button) row(list, 0).findViewById(R.id.addbtn);
        btn.performClick();
        waitText(btn, "待验证");
        assertFalse(btn.isEnabled());
        // The new request goes from user 1 to user 5 with status 1, the same status whose label
        // reads pending.
        assertEquals("1,5,1", lastRequest(server));

        // A well-formed number with no user behind it empties the list and raises the not-found
        // toast.
        box.setText("13511112222");
        waitToast("该用户不存在");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyCompleteMobileNumbersAreSearched() throws Exception {
        // A registered mobile with only seven digits shows that stored short numbers are still
        // never searched.
        addUser(server, 5, "陈晨", "1350013");
        AddFirendListActivity add = addScreen();
        RecyclerView list = (RecyclerView) add.findViewById(R.id.add_search_result_list);
        TextView box = (TextView) add.findViewById(R.id.add_searchaddress);
        // Surrounding spaces do not block the search, so the row for the full number still
        // appears.
        box.setText(" 13900139000 ");
        waitFor(rowNamed(list, "李华"));
        // Each value is too short, too long, starts with the wrong digit, contains a letter, or is
        // empty; none may start a request, and each must clear the list.
        for (String typed : new String[]{"1350013", "1390013900", "139001390001", "12900139000", "23900139000", "1390013900a", ""}) {
            // Waiting out the previous request first means the check right after setText reflects
            // only this value.
            waitFor(noRequestRunning());
            box.setText(typed);
            assertTrue(typed, noRequestRunning().call());
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void recommendedUsers() {
        // Twelve users, ids 10 to 21, who are friends of nobody, so they fill the recommendations
        // past one page.
        for (int id = 10; id < 22; id++) {
            addUser(server, id, "用户" + id, "1370000" + id + "00");
        }
        MainActivity main = launchMain();
        open(main, "张小明", 1);
        // Menu item 2 starts NearbyActivity; the controller is kept so the screen can be paused
        // and resumed later.
        ActivityController<NearbyActivity> nc = Robolectric.buildActivity(NearbyActivity.class, menu(main, 2)).setup();
        RecyclerView list = (RecyclerView) nc.get().findViewById(R.id.nearby_result_list);
        // The first page holds 10 rows.
        waitRows(list, 10);
        assertEquals(Arrays.asList("赵强", "待验证"), texts(row(list, 0), R.id.add_nickname_text, R.id.addbtn));
        dropWhileScrolling(list);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolls at most five times, idling 20 ms after each, and stops as soon as the next page
        // changes the count.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 10; i++) {
            list.scrollBy(0, 2000);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        waitRows(list, 13);
        assertEquals(Arrays.asList("用户20", "加好友"), texts(row(list, 11), R.id.add_nickname_text, R.id.addbtn));
        Button btn = (Button) row(list, 11).findViewById(R.id.addbtn);
        btn.performClick();
        waitText(btn, "待验证");
        assertEquals("1,20,1", lastRequest(server));

        // a request sent from the profile shows on return
        row(list, 12).performClick();
        // The intent for the profile of the user in row 12 is taken before the list is touched
        // again.
        Intent it = shadowOf(nc.get()).getNextStartedActivity();
        row(list, 0);
        // The nearby screen is paused while the profile runs and resumed after it closes, as in
        // real navigation; the resume is what must surface the new status.
        nc.pause();
        ActivityController<FriendInfoActivity> ic = Robolectric.buildActivity(FriendInfoActivity.class, it).setup();
        waitText((TextView) ic.get().findViewById(R.id.name_text), "用户21");
        assertEquals(View.VISIBLE, ic.get().findViewById(R.id.noFriendView).getVisibility());
        Button add = (Button) ic.get().findViewById(R.id.noFriendAddButton);
        add.performClick();
        waitText(add, "待验证");
        assertEquals("1,21,1", lastRequest(server));
        // The profile is finished and torn down before the nearby screen resumes.
        ic.get().finish();
        ic.pause().stop().destroy();
        nc.resume();
        // Row 12 was never clicked on this screen, so its pending, disabled button comes only from
        // the request sent in the profile.
        btn = (Button) row(list, 12).findViewById(R.id.addbtn);
        assertEquals("待验证", btn.getText().toString());
        assertFalse(btn.isEnabled());
    }

    @Test
    public void friendRequests() {
        addUser(server, 5, "陈晨", "13500135000");
        // A stored request from user 5 to user 1 with status 2, which the confirm list shows as
        // refused with a disabled button.
        server.store().getJSONArray("requests").add(JSON.parseObject("{id:4,from:5,to:1,status:2}"));
        MainActivity main = launchMain();
        RecyclerView friends = open(main, "张小明", 1);
        // Row 0 of the friends list holds the new-friends entry, which starts the confirm screen
        // for a result.
        row(friends, 0).findViewById(R.id.new_friends).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ConfirmFirendListActivity confirm = Robolectric.buildActivity(ConfirmFirendListActivity.class, opened.intent).setup().get();
        RecyclerView list = (RecyclerView) confirm.findViewById(R.id.confirm_result_list);
        waitRows(list, 3);
        assertEquals(Arrays.asList("陈晨", "已拒绝", "赵强", "同意", "李华", "已添加"), texts(list, R.id.confirm_nickname_text, R.id.confirmBtn));
        assertFalse(row(list, 0).findViewById(R.id.confirmBtn).isEnabled());
        assertFalse(row(list, 2).findViewById(R.id.confirmBtn).isEnabled());
        Button agree = (Button) row(list, 1).findViewById(R.id.confirmBtn);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // The label changes at once after the click, before the server's toast arrives.
        assertEquals("已添加", agree.getText().toString());
        assertFalse(agree.isEnabled());
        waitToast("已添加为好友");
        // Accepting sets the third stored request to status 3 and adds user 4 to user 1's friends.
        assertEquals(3, server.store().getJSONArray("requests").getJSONObject(2).getIntValue("status"));
        assertEquals("[2,3,4]", user(server, 1).getJSONArray("friends").toString());

        confirm.findViewById(R.id.confirm_back).performClick();
        assertEquals("refresh", shadowOf(confirm).getResultIntent().getStringExtra("status"));
        // Robolectric does not return results by itself, so the confirm screen's result is handed
        // to MainActivity by hand to trigger its refresh.
        shadowOf(main).receiveResult(opened.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        final RecyclerView.Adapter fa = friends.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Six items, with view type 1 at position 3, show that the refreshed layout has
                // replaced the old one.
                return fa.getItemCount() == 6 && fa.getItemViewType(3) == 1;
            }
        });
        assertEquals(Arrays.asList("赵强", "陈晨"), Arrays.asList(name(row(friends, 3)), name(row(friends, 5))));
    }

    @Test
    public void requestsAfterANetworkDrop() {
        for (int id = 10; id < 22; id++) {
            addUser(server, id, "用户" + id, "1370000" + id + "00");
            // Each of the twelve users sends user 1 a request with status 1.
            server.store().getJSONArray("requests").add(JSON.parseObject("{from:" + id + ",to:1,status:1}"));
        }
        // User 21 gets an empty picture, and its request still lists first.
        user(server, 21).put("pic", "");
        launchMain().login("张小明", 1);
        // The confirm screen is built without an intent and works from the login done just before.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(ConfirmFirendListActivity.class).setup().get()
                .findViewById(R.id.confirm_result_list);
        waitRows(list, 10);
        assertEquals("用户21", texts(list, R.id.confirm_nickname_text).get(0));
        dropWhileScrolling(list);
        // The failed page load during the drop shows the network-error toast.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 2000);
        // After the server returns, the next scroll loads the remaining rows, 14 in all.
        waitRows(list, 14);
    }

    @Test
    public void olderSearchAndRecommendedScreens() {
        // Runs the same search and paging flows against the older activities in the base package.
        addUser(server, 5, "王小丽", "13500135000", 1);
        for (int id = 10; id < 21; id++) {
            addUser(server, id, "用户" + id, "1370000" + id + "00");
        }
        launchMain().login("张小明", 1);
        Activity search = Robolectric.buildActivity(com.renbelia.newsapp.SearchFriendActivity.class).setup().get();
        waitRows((RecyclerView) search.findViewById(R.id.search_result_list), 3);
        typeQuickly(search);

        RecyclerView list = (RecyclerView) Robolectric.buildActivity(com.renbelia.newsapp.NearbyActivity.class).setup().get()
                .findViewById(R.id.nearby_result_list);
        waitRows(list, 10);
        dropWhileScrolling(list);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 2000);
        waitRows(list, 12);
    }

    /** Two characters typed quickly: only the reply for the text in the box is listed. */
    private static void typeQuickly(Activity search) {
        // Both texts are set without idling in between, so the reply for the first character can
        // still be in flight when the second request is sent.
        TextView box = (TextView) search.findViewById(R.id.searchaddress);
        box.setText("王");
        box.setText("王小");
        // No request may still be running before the rows are counted; otherwise a late reply
        // could change the list after the check.
        waitFor(noRequestRunning());
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_result_list);
        waitRows(list, 1);
        assertEquals(Arrays.asList("王小丽"), texts(list, R.id.friends_item_name));
    }

    /** Scrolls to the end while the network is down (the load fails), then brings the stand-in back. */
    private void dropWhileScrolling(RecyclerView list) {
        // Port and store are saved so the new server answers on the same address with the same
        // data.
        int port = server.port();
        JSONObject store = server.store();
        server.stop();
        // With the server stopped, the load triggered by reaching the end fails.
        list.scrollBy(0, 2000);
        settle();
        // The new server starts from the data file, then putAll overwrites its top-level entries
        // with the saved store, bringing back users and requests added by the test.
        server = NewsServer.start("stubs/server/data.json", port);
        server.store().putAll(store);
        // Moves back up slightly, so the tests' next downward scroll reaches the end again.
        list.scrollBy(0, -100);
    }

    /**
     * Logs in as user 1 and opens menu item 1, the add-friend screen.
     */
    private AddFirendListActivity addScreen() {
        MainActivity main = launchMain();
        open(main, "张小明", 1);
        return Robolectric.buildActivity(AddFirendListActivity.class, menu(main, 1)).setup().get();
    }

    private static Callable<Boolean> rowNamed(final RecyclerView list, final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles 20 ms so replies are delivered and the list is laid out before
                // it is read.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                List<String> names = texts(list, R.id.add_nickname_text);
                return names.size() == 1 && names.get(0).equals(name);
            }
        };
    }
}
