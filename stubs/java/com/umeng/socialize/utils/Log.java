// Stand-in for the Umeng share SDK's Log helper, written for this project: forwards to
// android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
