/*
 * Throttles clicks with one timestamp shared by every caller.
 */
package com.renbelia.newsapp.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class NoFastClickUtils {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting one delay in the past makes the first call count as not fast, since now - (-1000)
     * is at least 1000.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 距上次点击不到1秒时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        // Updated on every call, so a fast click also restarts the one-second window.
        lastClickTime = now;
        return fast;
    }
}
