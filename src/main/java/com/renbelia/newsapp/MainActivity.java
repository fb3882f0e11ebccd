/*
 * Hosts the four-tab main screen on a ViewPager driven by MainFragmentAdapter, with the splash ad
 * fragment laid over it until hideAd removes it. It publishes itself in BwzApplication.activity so
 * other code can call its public methods: opening DetailActivity with a news model, switching
 * tabs, setting tab badges and storing the logged-in user in preferences. Results of activities
 * started for a Cordova plugin come back through onActivityResult to the plugin held in
 * activityResultCallback.
 */
package com.renbelia.newsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.renbelia.newsapp.adapter.MainFragmentAdapter;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.fragments.AdFragment;
import com.renbelia.newsapp.ui.DetailActivity;
import com.renbelia.newsapp.utils.DensityUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;

import org.apache.cordova.CordovaPlugin;

/**
 * 主界面：新闻、视频、好友、我的 四个标签页，启动时上面盖着开屏广告。
 * AppCompatActivity：视频播放器(jiecao)停止时要找它
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Index of the friends page in the adapter; selecting it makes the friends fragment check
     * login.
     */
    private static final int TAB_FRIENDS = 2;

    /**
     * Plugin waiting for the next activity result; it is cleared as soon as one result is handed
     * to it.
     */
    public static CordovaPlugin activityResultCallback;

    public ViewPager mVP;
    public MainFragmentAdapter adapter;
    public int newsImgWidth;

    private AdvancedPagerSlidingTabStrip tabs;
    private View adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BwzApplication.activity = this;

        // 三图新闻每张图的宽度：屏幕宽度减去左右边距和图片间距后三等分
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // If the 30dp margin comes to 90px, a 1080px-wide screen gives (1080 - 90) / 3 = 330px per
        // image.
        newsImgWidth = (screenWidth - DensityUtil.dip2px(this, 30.0F)) / 3;

        mVP = (ViewPager) findViewById(R.id.vp_main);
        tabs = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs_main);
        adContainer = findViewById(R.id.fl_ad);

        adapter = new MainFragmentAdapter(getSupportFragmentManager(), this);
        // Keeps up to VIEW_SIZE pages on each side of the current one alive, so switching tabs
        // does not rebuild their fragments.
        mVP.setOffscreenPageLimit(MainFragmentAdapter.VIEW_SIZE);
        mVP.setAdapter(adapter);
        tabs.setViewPager(mVP);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == TAB_FRIENDS) {
                    adapter.friendsFragment.checkLogin();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only on first creation; after recreation the fragment manager restores the ad fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_ad, new AdFragment()).commit();
        }
    }

    /**
     * 关闭开屏广告，可多次调用
     */
    public void hideAd() {
        Fragment ad = getSupportFragmentManager().findFragmentById(R.id.fl_ad);
        if (ad != null) {
            // commitAllowingStateLoss lets this run even after the state has been saved, where
            // commit would throw.
            getSupportFragmentManager().beginTransaction().remove(ad).commitAllowingStateLoss();
        }
        adContainer.setVisibility(View.GONE);
    }

    public void showDetail(BaseNewsModel model) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("url", model.getUrl());
        intent.putExtra("model", model);
        startActivity(intent);
    }

    /**
     * 打开广告页
     */
    public void showDetail(String url) {
        BaseNewsModel model = new BaseNewsModel();
        model.setUrl(url);
        model.setItem_type(2);
        showDetail(model);
    }

    public void hideDetail() {
        if (BwzApplication.detailActivity != null) {
            BwzApplication.detailActivity.finish();
        }
    }

    public void setTab(int index) {
        mVP.setCurrentItem(index);
    }

    /**
     * 标签上的小红点，文字为空时去掉
     */
    public void setDot(int index, String text) {
        if (TextUtils.isEmpty(text)) {
            tabs.hideDot(index);
        } else {
            tabs.showDot(index, text);
        }
    }

    /**
     * 当前登录用户的id，0 表示未登录
     */
    public int getUserId() {
        return PreferenceUtils.getPrefInt(this, "bwz_u_s_e_r_i_d", 0);
    }

    public void login(String name, int id) {
        PreferenceUtils.setPrefString(this, "bwz_u_s_e_r", name);
        PreferenceUtils.setPrefInt(this, "bwz_u_s_e_r_i_d", id);
    }

    public void logout() {
        PreferenceUtils.removePref(this, "bwz_u_s_e_r");
        PreferenceUtils.removePref(this, "bwz_u_s_e_r_i_d");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is cleared before the call so that a result is delivered only once, and a
        // plugin that registers again inside its callback is not wiped out.
        if (activityResultCallback != null) {
            CordovaPlugin callback = activityResultCallback;
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
