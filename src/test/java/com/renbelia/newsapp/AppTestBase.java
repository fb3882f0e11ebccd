package com.renbelia.newsapp;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.http.okhttp.request.RequestCall;

import newsserver.NewsServer;

import okhttp3.OkHttpClient;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in for each test and points the app at it through the JVM's proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected NewsServer server;

    @Before
    public void startServer() {
        server = NewsServer.start("stubs/server/data.json", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Cordova's 20 s page-load timer would otherwise show its error dialog in a later test. */
    @After
    public void stopPageLoads() {
        List<Activity> opened = ReflectionHelpers.getStaticField(BwzApplication.class, "activityList");
        for (Activity a : opened) {
            if (a instanceof CordovaActivity && ReflectionHelpers.getField(a, "appView") != null) {
                ((CordovaWebView) ReflectionHelpers.getField(a, "appView")).stopLoading();
            }
        }
        opened.clear();
    }

    /** Launches the app and moves the clock past the 4 s splash. */
    protected MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    /** Idles the main looper until the condition holds: the replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** No app request is on its way (they all run on the okhttputils replacement's one client). */
    protected static Callable<Boolean> noRequestRunning() {
        final OkHttpClient client = ReflectionHelpers.getStaticField(RequestCall.class, "CLIENT");
        return new Callable<Boolean>() {
            public Boolean call() {
                return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0;
            }
        };
    }

    /** Lets every request end and its callback run. */
    protected static void settle() {
        waitFor(noRequestRunning());
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the TextViews with these ids under the view, in screen order. */
    protected static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        collect(root, ids, out);
        return out;
    }

    private static void collect(View v, int[] ids, List<String> out) {
        for (int id : ids) {
            if (v.getId() == id && v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), ids, out);
            }
        }
    }

    /** The first child fragment of the parent (the first page of its pager). */
    protected static Fragment firstPage(Fragment parent) {
        return parent.getChildFragmentManager().getFragments().get(0);
    }

    /** The titles the news rows show. */
    protected static List<String> newsTitles(View root) {
        return texts(root, R.id.lfimg_itemTitle, R.id.i3_itemTitle, R.id.full_itemTitle);
    }
}
