/*
 * Runs the launch splash: it shows a welcome image, may reveal a cached ad picture, and after four
 * seconds hands over to the main activity. The cached ad lives in preferences as an image file
 * path, an expiry time and a click URL. When the path is empty or the expiry has passed, loadAds
 * asks the server for a new ad sized to the screen, and downImage saves it for a later launch.
 * toMain hides the splash through BwzApplication.activity, may open the ad's page, and on its
 * first call shows a new-user dialog.
 */
package com.renbelia.newsapp.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.view.RecyclerImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class AdFragment extends Fragment {

    private static final String TAG = "AdActivity";
    private RecyclerImageView adImage;
    private String adImg;
    private RelativeLayout rl_show_ad;
    private Button ll_ad_skip_btn;
    private View rootView;
    private ImageView iv_welcome_img;
    private boolean showNewsDialog = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adfragment, container, false);
//        Bwz image path
        adImg = PreferenceUtils.getPrefString(getContext(), "bwz_s_t_a_r_t_i_m_g", null);
        rl_show_ad = (RelativeLayout) rootView.findViewById(R.id.rl_show_ad);
        adImage = (RecyclerImageView) rootView.findViewById(R.id.iv_ad_img);
        iv_welcome_img = (ImageView) rootView.findViewById(R.id.iv_welcome_img);
        ll_ad_skip_btn = (Button) rootView.findViewById(R.id.ll_ad_skip_btn);
        // showAd decides from adImg whether to show the cached ad or fetch a new one; timer then
        // schedules the hand-over at 4 s whichever path was taken.
        showAd();
        timer();
        return rootView;
    }

    public boolean isTrue = false;

    private void timer() {
        isTrue = true;
        // The Handler is bound to the calling thread's looper; toMain(null) hides the splash
        // without opening an ad page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toMain(null);
            }
        }, 4000);
    }

    private void toMain(String adUrl) {
        BwzApplication.activity.hideAd();
        if (!TextUtils.isEmpty(adUrl)) BwzApplication.activity.showDetail(adUrl);
        isTrue = true;
        // toMain can run several times (the timer, skip, an ad tap, and a second timer when no ad
        // is cached), so this flag limits the dialog to the first call.
        if (showNewsDialog) {
            showNewPersonDoingDialog();
            showNewsDialog = false;
        }
    }

    Dialog dia;

    private void showNewPersonDoingDialog() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            final int userId = mainActivity.getUserId();
            boolean doalog_close = PreferenceUtils.getPrefBoolean(getActivity(), "doalog_close", false);
            // The dialog is shown only when doalog_close is false or missing and the user id is 0;
            // neither value is changed here.
            if (!doalog_close && userId == 0) {
                dia = new Dialog(mainActivity, R.style.edit_AlertDialog_style);
                dia.setContentView(R.layout.dialog_advertisement);
                dia.show();
                dia.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
                Window w = dia.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // Offsets the window 40 on y from its gravity position and leaves x unchanged.
                lp.x = 0;//新位置X坐标
                lp.y = 40; //新位置Y坐标
                dia.onWindowAttributesChanged(lp);

                dia.findViewById(R.id.iv_new_doing_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        Log.i("dialog", "对话框关闭");
                    }
                });
                dia.findViewById(R.id.iv_new_doing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        // Closes the dialog and switches the main pager to page index 3.
                        mainActivity.mVP.setCurrentItem(3);
                    }
                });
            }
        }
    }

    public void showAd() {
        initAds();
        isTrue = true;
    }

    /**
     * Starts with the welcome image visible and the ad hidden; the ad becomes visible only on the
     * cached, unexpired path.
     */
    private void initAds() {
        rl_show_ad.setVisibility(View.INVISIBLE);
        iv_welcome_img.setVisibility(View.VISIBLE);
        // With no cached image, all three ad keys are cleared so that no stale expiry or URL
        // outlives the image. A fresh ad is then requested and another 4 s hand-over is posted.
        if (TextUtils.isEmpty(adImg)) {
            PreferenceUtils.removePref(getContext(), "bwz_s_t_a_r_t_i_m_g");
            PreferenceUtils.removePref(getContext(), "bwz_s_t_a_r_t_t_i_m_e");
            PreferenceUtils.removePref(getContext(), "bwz_s_t_a_r_t_u_r_l");
            loadAds();
            timer();
        } else {
            boolean isExpired = validExpired();
            // An expired ad is not shown; the splash stays on the welcome image while a
            // replacement downloads for a later launch.
            if (isExpired) {
                loadAds();
            } else {
                Picasso.with(getContext()).load(new File(adImg)).fit().centerCrop().into(adImage);
                // At 3 s the ad replaces the welcome image; with the 4 s timer from onCreateView
                // it stays up for about one second unless tapped or skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_welcome_img.setVisibility(View.INVISIBLE);
                        rl_show_ad.setVisibility(View.VISIBLE);
                    }
                }, 3000);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String adUrl = PreferenceUtils.getPrefString(getContext(), "bwz_s_t_a_r_t_u_r_l", null);
                        // Only a stored URL starting with "http" opens the detail page; otherwise
                        // the tap does nothing and the timer still moves on.
                        if (adUrl != null) {
                            if (adUrl.startsWith("http")) {
                                toMain(adUrl);
                            }
                        }
                    }
                });
                ll_ad_skip_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toMain(null);
                    }
                });
            }

        }
    }

    /**
     * Returns true when no expiry is stored (0 or less) or the stored time is earlier than now.
     * For example, an expiry one hour ago makes expire.before(now) true, so a new ad is fetched.
     */
    private boolean validExpired() {
        boolean before;
        long adExpiredMs = PreferenceUtils.getPrefLong(getContext(), "bwz_s_t_a_r_t_t_i_m_e", 0);
        if (adExpiredMs > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(adExpiredMs);
            Date expire = cal.getTime();
            Date nowDate = Calendar.getInstance().getTime();
            before = expire.before(nowDate);
        } else {
            before = true;
        }
        return before;
    }

    private void loadAds() {
        // Runs on a new cached-pool thread that calls getActivity() and getString(), so the
        // fragment must still be attached when it runs.
        ExecutorService exe = Executors.newCachedThreadPool();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                Map<String, String> data = new HashMap<>();
                // Screen width and height in pixels are sent as w and h, for example w=1080 and
                // h=1920.
                data.put("w", String.valueOf(dm.widthPixels));
                data.put("h", String.valueOf(dm.heightPixels));
                HttpUtil.get(getString(R.string.api_server_url) + "/api/content/start_ad", data, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("FXT", "广告数据" + response);
                        // A body that is not a JSON object leaves m null, and an empty object is
                        // ignored; in both cases nothing cached changes.
                        Map<String, Object> m = null;
                        try {
                            m = JSON.parseObject(response, new TypeReference<HashMap<String, Object>>() {
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (m != null && !m.isEmpty()) {
                            downImage(m);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void downImage(Map<String, Object> m) {
        if (!m.isEmpty()) {
            // Concatenating with an empty string turns a missing ad_server into the text "null"
            // instead of throwing.
            BwzApplication.AD_SERVER = m.get("ad_server") + "";
            if (m.get("img") != null) {
                final String pic = m.get("img").toString();
                String date = m.get("date").toString();
                String PATTERN_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
                // Parses in the device's default time zone; a date that does not match the pattern
                // logs an error and leaves the stored expiry unchanged.
                java.text.SimpleDateFormat format = new SimpleDateFormat(PATTERN_YYYY_MM_DD_HH_MM_SS);
                Long ms = 0L;
                try {
                    Date expiredDate = format.parse(date);
                    ms = expiredDate.getTime();
                    PreferenceUtils.setSettingLong(BwzApplication.context, "bwz_s_t_a_r_t_t_i_m_e", ms);
                } catch (ParseException e) {
                    Log.e(TAG, "格式化图片发生异常");
                }
                int userId = PreferenceUtils.getPrefInt(BwzApplication.context, "bwz_u_s_e_r_i_d", 0);
                String ad_flag = m.get("ad_flag").toString();
                // The click URL combines the ad server, the ad_flag value and the stored user id,
                // which is 0 when none is stored.
                final String url = BwzApplication.AD_SERVER + "/f0?aid=" + ad_flag + "&refid=" + userId;
                // The file name is the text after the last slash: ".../img/a.jpg" gives "a.jpg",
                // and a URL with no slash keeps the whole string.
                String imgName = pic.substring(pic.lastIndexOf("/") + 1);
                OkHttpUtils.get().url(pic).build().execute(new FileCallBack(BwzApplication.PATH, imgName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(File file, int id) {
                        Log.d(TAG, file.getAbsolutePath());
                        // The URL and image path are stored only after the download succeeds,
                        // while the expiry was stored earlier; the next onCreateView reads them.
                        PreferenceUtils.setPrefString(BwzApplication.context, "bwz_s_t_a_r_t_u_r_l", url);
                        PreferenceUtils.setPrefString(BwzApplication.context, "bwz_s_t_a_r_t_i_m_g", file.getAbsolutePath());
                    }
                });
            }
        }
    }

}
