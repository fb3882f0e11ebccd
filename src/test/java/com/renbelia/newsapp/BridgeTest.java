/*
 * Tests the page-to-app plugins by acting as a page's script. Page takes the web view's Cordova
 * bridge, gets its secret with gap_init, sends gap: calls carrying a JSON argument array, and
 * polls gap_poll for replies that plugins post later on the main looper. Each reply is cut down to
 * status and payload so a test can compare it with a short string. Some calls answer at once, some
 * only after an activity result or a dialog click, which the tests then collect with received.
 */
package com.renbelia.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.data.JsonChanges;
import com.renbelia.newsapp.plugins.imgviewer.ImageViewerActivity;
import com.renbelia.newsapp.ui.ChoiceEnvelopeActivity;
import com.renbelia.newsapp.ui.DetailActivity;
import com.renbelia.newsapp.ui.FriendInfoActivity;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.umeng.WxUserInfoActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The helpers below work on the main screen's user page or on a DetailActivity's page; install and
 * the shadow activity let the asserts see installed-package checks and started intents.
 */
public class BridgeTest extends AppTestBase {

    /** A page's script: talks to the app through the Cordova bridge as cordova.js does (prompt mode). */
    static class Page {
        /**
         * The Cordova web view whose engine holds the bridge; its URL at construction is the
         * origin sent with every prompt.
         */
        final SystemWebView view;
        private final CordovaBridge bridge;
        /**
         * Every later prompt passes the same origin the secret was issued for.
         */
        private final String origin;
        private final String secret;
        /**
         * Counts calls to give each one a new callback id, cb1, cb2 and so on, so the replies of
         * separate calls stay apart.
         */
        private int calls;

        /**
         * The bridge is a private field of SystemWebViewEngine, so it is read by reflection from
         * the view's engine. gap_init:0 asks for the bridge secret; an empty reply fails the test
         * and names the origin, since every later call needs the secret.
         */
        Page(View webView) throws Exception {
            view = (SystemWebView) webView;
            Field f = SystemWebViewEngine.class.getDeclaredField("bridge");
            f.setAccessible(true);
            bridge = (CordovaBridge) f.get(view.getCordovaWebView().getEngine());
            origin = view.getUrl();
            secret = bridge.promptOnJsPrompt(origin, "", "gap_init:0");
            assertFalse("bridge refused to " + origin, secret.isEmpty());
        }

        /** What the page gets back: "S|F keep status payload" per message, "|"-joined; "" for nothing. */
        String exec(String service, String action, Object... args) {
            // The prompt's default text is the JSON array of secret, service, action and callback
            // id; the secret is parsed so the array carries it as a number.
            String call = new JSONArray(Arrays.asList(Integer.parseInt(secret), service, action, "cb" + (++calls))).toString();
            // The arguments go as the prompt's message; a reply produced at once comes back as
            // this prompt's return value.
            String out = bridge.promptOnJsPrompt(origin, new JSONArray(Arrays.asList(args)).toString(), "gap:" + call);
            // Idling runs results that plugins post to the main looper, so the poll just after
            // sees them.
            ShadowLooper.idleMainLooper();
            String later = received();
            // Joins with | only when both parts are non-empty, so an empty part leaves no stray
            // separator; "S01 sOK" and "" give "S01 sOK".
            return out.isEmpty() || later.isEmpty() ? decode(out) + later : decode(out) + "|" + later;
        }

        /**
         * Polls for messages queued since the last call without sending one; tests use it for
         * results that arrive after an activity result or a dialog click.
         */
        String received() {
            return decode(bridge.promptOnJsPrompt(origin, "", "gap_poll:" + secret));
        }

        /**
         * Each message is its decimal length, a space, then that many characters, split into
         * status, callback id and payload with the id dropped. For "11 S01 cb1 sOK", sp is 2 and
         * end is 14, giving "S01 sOK"; later messages follow after |. The limit of 3 keeps spaces
         * inside the payload, as in "F07 sInvalid action"; empty input gives "".
         */
        private static String decode(String s) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < s.length(); ) {
                int sp = s.indexOf(' ', i);
                int end = sp + 1 + Integer.parseInt(s.substring(i, sp));
                String[] m = s.substring(sp + 1, end).split(" ", 3);
                out.append(out.length() > 0 ? "|" : "").append(m[0]).append(' ').append(m[2]);
                i = end;
            }
            return out.toString();
        }
    }

    static Page userPage(MainActivity main) throws Exception {
        // Reads the web view from myFragment's view, so the main screen must already be set up.
        return new Page(main.adapter.myFragment.getView().findViewById(R.id.cordovaWebView));
    }

    /**
     * Registers a package that has only its name with the shadow package manager, so
     * installed-package checks and lookups by that name find it.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Fails unless the latest dialog exists and is showing, then casts it to AlertDialog to reach
     * its buttons.
     */
    static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return (AlertDialog) d;
    }

    private DetailActivity openFirstArticle(MainActivity main) {
        // The list fills from the server's reply, so the wait idles the looper until a row exists
        // before the first row is clicked and its intent is built into a DetailActivity.
        final RecyclerView list = (RecyclerView) firstPage(main.adapter.newsFragment).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginAndLogoutThroughTheUserPage() throws Exception {
        final MainActivity main = launchMain();
        Page page = userPage(main);
        // While logged out, choosing tab 2 brings up the login question; confirming moves the
        // pager to tab 3, the user page.
        main.mVP.setCurrentItem(2);
        AlertDialog ask = latestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, main.mVP.getCurrentItem());

        // Login gives the page no reply at once; afterwards the main screen's user id is 1, and
        // tab 2 opens without a question.
        assertEquals("", page.exec("PluginJavaScript", "login", "张小明", 1));
        assertEquals(1, main.getUserId());
        main.mVP.setCurrentItem(2);
        // The friends list comes from the server, so the test waits for the names to appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.adapter.friendsFragment.getView(), R.id.friends_item_name).contains("王芳");
            }
        });
        assertTrue(texts(main.adapter.friendsFragment.getView(), R.id.friends_item_name).contains("李华"));

        page.exec("PluginJavaScript", "logout");
        // After logout the id is 0, and going to tab 2 again shows a new dialog with the login
        // question.
        assertEquals(0, main.getUserId());
        main.mVP.setCurrentItem(3);
        main.mVP.setCurrentItem(2);
        assertTrue(latestDialog() != ask);
        assertEquals("本功能需要您登录后才能愉快玩耍，是否立即登录？",
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void pageDrivesTheMainScreen() throws Exception {
        MainActivity main = launchMain();
        Page page = userPage(main);
        // The tab action selects that pager item.
        page.exec("PluginJavaScript", "tab", 1);
        assertEquals(1, main.mVP.getCurrentItem());

        // The badge is the second child of the third tab in the tab bar, which dot with index 2
        // sets.
        TextView dot = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(2)).getChildAt(1);
        // A non-empty count shows the badge with that text; an empty one hides it.
        page.exec("PluginJavaScript", "dot", 2, "5");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("5", dot.getText().toString());
        page.exec("PluginJavaScript", "dot", 2, "");
        assertEquals(View.GONE, dot.getVisibility());

        // to_sms uses ACTION_SENDTO with the number in an smsto: URI and the text as sms_body.
        page.exec("PluginJavaScript", "to_sms", "来赚金币", "13800138000");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:13800138000"), sms.getData());
        assertEquals("来赚金币", sms.getStringExtra("sms_body"));

        page.exec("PluginJavaScript", "goToCompentRedpacket");
        assertEquals(ChoiceEnvelopeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An unknown action gets the failure reply with the payload Invalid action.
        assertEquals("F07 sInvalid action", page.exec("PluginJavaScript", "no_such_action"));

        DetailActivity detail = openFirstArticle(main);
        // A Page on the article's own web view; hide_detail finishes that DetailActivity.
        new Page(detail.findViewById(R.id.cordovaWebView)).exec("PluginJavaScript", "hide_detail");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pageQueriesTheApp() throws Exception {
        MainActivity main = launchMain();
        Page page = userPage(main);
        // The version is answered from the prompt itself, as the string 1.0.
        assertEquals("S11 s1.0", page.exec("PluginJavaScript", "getAppVersion"));
        // isInstallAPK answers false until install registers the package, then true.
        assertEquals("S11 sfalse", page.exec("PluginJavaScript", "isInstallAPK", "com.tencent.mm"));
        install("com.tencent.mm");
        assertEquals("S11 strue", page.exec("PluginJavaScript", "isInstallAPK", "com.tencent.mm"));
        // push_clientid answers with the payload N.
        assertEquals("S11 N", page.exec("PluginJavaScript", "push_clientid"));
        // copyText puts the string on the clipboard as its primary clip.
        page.exec("PluginJavaScript", "copyText", "邀请码 8848");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 8848", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void browsersAndAppsOpenFromThePage() throws Exception {
        MainActivity main = launchMain();
        Page page = userPage(main);
        String url = "http://news.example/page/invite.html";
        // With neither browser package installed, each action only shows a toast and starts
        // nothing.
        page.exec("PluginJavaScript", "startUCbrowser", url);
        assertEquals("未安装UC浏览器", ShadowToast.getTextOfLatestToast());
        page.exec("PluginJavaScript", "startQQbrowser", url);
        assertEquals("未安装QQ浏览器", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        install("com.UCMobile");
        // Once the package is installed, the action starts that browser's explicit activity with
        // the URL as data.
        page.exec("PluginJavaScript", "startUCbrowser", url);
        Intent uc = shadowOf(main).getNextStartedActivity();
        assertEquals("com.UCMobile.main.UCMobile", uc.getComponent().getClassName());
        assertEquals(Uri.parse(url), uc.getData());

        // The default-browser route is an implicit ACTION_VIEW for the URL with no component, so
        // the system picks the app.
        page.exec("PluginJavaScript", "startDefaultbrowser", url);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
        assertNull(browser.getComponent());

        // Each app-opening action starts the named launcher activity; none of these packages is
        // installed here, so only the started intent is checked.
        String[][] apps = {{"openwx", "com.tencent.mm.ui.LauncherUI"},
                {"openqq", "com.tencent.mobileqq.activity.SplashActivity"}, {"openweibo", "com.sina.weibo.SplashActivity"}};
        for (String[] app : apps) {
            page.exec("PluginJavaScript", app[0]);
            assertEquals(app[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // This share action shows a toast saying such sharing isn't supported, and takes a JSON
        // argument.
        page.exec("PluginJavaScript", "fenxiangtxwb", "{}");
        assertEquals("腾讯微博暂时不支持分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIntentsCarryTheirTypesAndExtras() throws Throwable {
        MainActivity main = launchMain();
        Page page = userPage(main);
        // A text share is ACTION_SEND of text/plain wrapped in a chooser.
        page.exec("PluginJavaScript", "androidShareText", "好文");
        Intent text = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("好文", text.getStringExtra(Intent.EXTRA_TEXT));

        page.exec("PluginJavaScript", "androidShareImage", "file:///sdcard/a.jpg");
        Intent img = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("image/*", img.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), img.getParcelableExtra(Intent.EXTRA_STREAM));

        // A bare path works too; the stream list keeps the argument order.
        page.exec("PluginJavaScript", "androidShareImages", "file:///sdcard/a.jpg", "/sdcard/b.jpg");
        Intent imgs = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, imgs.getAction());
        assertEquals("image/*", imgs.getType());
        assertEquals(Arrays.asList(Uri.fromFile(new File("/sdcard/a.jpg")), Uri.fromFile(new File("/sdcard/b.jpg"))),
                imgs.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A real temp file is needed: the image part is used only while the file exists, as the
        // deleted-file case below shows.
        File pic = File.createTempFile("share", ".jpg");
        page.exec("PluginJavaScript", "androidShareTxtAndImage", "看图", "file://" + pic.getPath());
        Intent both = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("image/jpg", both.getType());
        assertEquals(Uri.fromFile(pic), both.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("看图", both.getStringExtra(Intent.EXTRA_TEXT));
        pic.delete();
        // With the file deleted, the same call shares text only, typed text/plain and with no
        // stream.
        page.exec("PluginJavaScript", "androidShareTxtAndImage", "看图", pic.getPath());
        Intent gone = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("text/plain", gone.getType());
        assertFalse(gone.hasExtra(Intent.EXTRA_STREAM));

        // A missing argument gives the failure reply and a toast, and no chooser is started.
        assertEquals("F07 sInvalid action", page.exec("PluginJavaScript", "androidShareTxtAndImage", "看图"));
        assertEquals("分享图片加文字，参数传递不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("F07 sInvalid action", page.exec("PluginJavaScript", "showSharePanel"));
        assertEquals("分享参数传递不正确！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With title, image and link, the subject is the title and the text is the title, a space
        // and the link.
        page.exec("PluginJavaScript", "showSharePanel", "一起赚金币", "http://news.example/images/pic.png",
                "http://news.example/page/invite.html");
        Intent panel = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("一起赚金币", panel.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("一起赚金币 http://news.example/page/invite.html", panel.getStringExtra(Intent.EXTRA_TEXT));

        // The JSON is written with single quotes, which are turned into double quotes; the share
        // uses title as subject and description, a space and url as text.
        page.exec("PluginJavaScript", "fenxiangqqhy", ("{'type':'web','title':'看新闻赚金币','url':'http://news.example/page/invite.html',"
                + "'pic':'http://news.example/images/pic.png','description':'快来','userid':'1','appid':'','appsecret':'','to':'qq'}").replace('\'', '"'));
        Intent qq = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("看新闻赚金币", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来 http://news.example/page/invite.html", qq.getStringExtra(Intent.EXTRA_TEXT));
        // getShareList parses a JSON array into items, and the first item keeps its title.
        assertEquals("看新闻赚金币", JsonChanges.getShareList("[{\"title\":\"看新闻赚金币\"}]").get(0).getTitle());
    }

    @Test
    public void toastsFromThePage() throws Exception {
        Page page = userPage(launchMain());
        // show answers OK at once and uses a short toast unless a duration argument is given;
        // showlong uses the long one.
        assertEquals("S01 sOK", page.exec("PluginToast", "show", "已复制"));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        page.exec("PluginToast", "show", "签到成功", Toast.LENGTH_LONG);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        page.exec("PluginToast", "showlong", "金币已到账");
        assertEquals("金币已到账", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void viewerShowsImagesAndTheArticleSharePanel() throws Exception {
        MainActivity main = launchMain();
        DetailActivity detail = openFirstArticle(main);
        Page page = new Page(detail.findViewById(R.id.cordovaWebView));
        // On an article page the viewer's share panel shares the article's link, built from the
        // model id passed in the intent.
        page.exec("PluginViewer", "showSharePanel");
        Intent share = chosen(shadowOf(detail).getNextStartedActivity());
        String id = ((BaseNewsModel) detail.getIntent().getSerializableExtra("model")).getId();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://news.example/share/" + id));

        JSONArray urls = new JSONArray(Arrays.asList("http://news.example/images/a.png",
                "http://news.example/images/b.png", "http://news.example/images/c.png"));
        // imgViewer takes the URL array and a zero-based start index; the activity opens at item 1
        // and shows 2/3, the one-based position over the count, which is updated when the pager
        // moves.
        page.exec("PluginViewer", "imgViewer", urls, 1);
        Intent it = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), it.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, it).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_img_viewer);
        TextView index = (TextView) viewer.findViewById(R.id.tv_img_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void wechatSignInOnlyWithWechat() throws Exception {
        MainActivity main = launchMain();
        Page page = userPage(main);
        // Without the sign-in package installed, login fails at once and starts nothing.
        assertEquals("F09 s未安装微信", page.exec("PluginWechat", "login"));
        assertNull(shadowOf(main).getNextStartedActivity());

        install("com.tencent.mm");
        // With it, login replies nothing yet and starts WxUserInfoActivity for a result with
        // action login, leaving the callback pending.
        assertEquals("", page.exec("PluginWechat", "login"));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WxUserInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("login", started.intent.getStringExtra("action"));
        // Run here, that activity reports a cancelled authorization by toast and finishes with
        // RESULT_CANCELED.
        Activity wx = Robolectric.buildActivity(WxUserInfoActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("取消微信授权", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wx).getResultCode());
        // The result is handed back to the main activity by hand; the pending callback then gets
        // the failure reply, read by polling.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("F09 s微信授权未完成", page.received());
        // the sign-in screen's error answer carries no result map
        page.exec("PluginWechat", "login");
        started = shadowOf(main).getNextStartedActivityForResult();
        // A result with a non-OK code and an ERROR result extra, but no result map, also ends in
        // the failure reply.
        shadowOf(main).receiveResult(started.intent, 4, new Intent().putExtra("result", "ERROR"));
        assertEquals("F09 s微信授权未完成", page.received());
    }

    @Test
    public void profileInviteDialogTellsTheRegisteredPage() throws Exception {
        MainActivity main = launchMain();
        Page page = userPage(main);
        // register keeps a callback open and replies nothing; the later showInvited message
        // arrives on it.
        assertEquals("", page.exec("PluginCallJs", "register"));
        page.exec("PluginJavaScript", "login", "张小明", 1);

        Intent open = new Intent(main, FriendInfoActivity.class).putExtra("id", "2");
        // The friend page for id 2 loads from the server, and the invite button is enabled only
        // after that.
        final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.invited_btn).isEnabled();
            }
        });
        // meanwhile the friend's rewards were all taken
        JSONObject gold = null;
        // Finds user 2 in the server's data and sets every gold value to zero before the click,
        // iterating a copy of the key set.
        for (Object u : server.store().getJSONArray("users")) {
            if (((JSONObject) u).getIntValue("id") == 2) {
                gold = ((JSONObject) u).getJSONObject("goldInfo");
            }
        }
        for (String k : new ArrayList<>(gold.keySet())) {
            gold.put(k, 0);
        }
        // The dialog shown before the click is kept so the wait can tell when a new one appears.
        final Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.invited_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        // Confirming starts InviteActivity with the invite URL from resources, finishes the friend
        // page and sends showInvited to the registered page with its callback kept.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent invite = shadowOf(info).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(main.getString(R.string.ignve_server_url), invite.getStringExtra(InviteActivity.LAUNCHURL));
        assertTrue(info.isFinishing());
        assertEquals("S11 sshowInvited", page.received());
    }
}
