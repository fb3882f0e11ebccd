/*
 * Shortcuts for showing a Toast with a message, for the short or long preset duration or for a
 * duration the caller passes.
 */
package com.renbelia.newsapp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * duration goes straight to Toast.makeText, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
