/*
 * Runs once when the app process starts and fills the static fields that the screens read: the
 * application context, the version name, a device uuid kept across launches, the image download
 * folder and the API address from resources. Screens register themselves in the activity,
 * detailActivity and inviteActivity fields, so those stay null until each screen sets them.
 */
package com.renbelia.newsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renbelia.newsapp.ui.DetailActivity;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the app-wide statics: context, version, device uuid, the live screens, the download
 * folder and the server addresses.
 */
public class BwzApplication extends Application {

    /**
     * Application context, so it outlives any one screen; it is null until onCreate has run.
     */
    public static Context context;
    public static String versionName;
    public static String uuid;
    public static MainActivity activity;
    public static DetailActivity detailActivity;
    public static InviteActivity inviteActivity;
    /**
     * Absolute path of the download folder with a trailing slash, so file names can be appended
     * directly.
     */
    public static String PATH;
    public static String AD_SERVER;
    public static String API_SERVER;

    private static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            // On failure the exception is printed and versionName stays null.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 设备标识：第一次启动时生成，之后一直使用同一个
        uuid = PreferenceUtils.getPrefString(this, "bwz_u_u_i_d", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.setPrefString(this, "bwz_u_u_i_d", uuid);
        }
        // 下载图片的目录（外部存储不可用时用内部目录）
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = new File(base, "bwz");
        dir.mkdirs();
        PATH = dir.getAbsolutePath() + "/";
        API_SERVER = getString(R.string.api_server_url);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
