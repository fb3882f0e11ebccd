/*
 * String checks and device helpers: tests for blank, digits-only and mainland mobile-number
 * strings built on precompiled patterns, a check for whether a package is installed, and a device
 * identifier with a fallback.
 */
package com.renbelia.newsapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

public class Utils {

    /**
     * The + needs at least one digit, and signs, spaces and decimal points fail the match.
     */
    private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");
    // 大陆手机号：11位，1开头，第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    public static boolean isMobile(String mobile) {
        // null gives false instead of reaching the matcher.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否安装了该应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (isEmpty(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which
            // becomes false; flag 0 asks for no extra data.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 设备号，读不到时用 ANDROID_ID，不返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String id = null;
        // getDeviceId throws SecurityException without the phone-state permission; that case falls
        // through to the ANDROID_ID fallback just like an empty result.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
