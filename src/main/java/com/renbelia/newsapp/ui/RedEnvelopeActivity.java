/*
 * Shows the red envelope hall: a header built from the price and count passed to show, a claim
 * panel, and two record lists in a ViewPager. A tap on the claim panel shows a spinner and, 200 ms
 * later, posts the user id and level price to the package click endpoint. The reply then either
 * reloads both record fragments and opens the result dialog, or picks a dialog by its status. The
 * pager cannot be swiped, so the left and right buttons are the only way to switch lists. The
 * toolbar menu shares a cached image through shareRedEnvelope.
 */
package com.renbelia.newsapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.RedEnvelope;
import com.renbelia.newsapp.dialog.DialogBalanceInsufficient;
import com.renbelia.newsapp.dialog.DialogRedEnvelope;
import com.renbelia.newsapp.dialog.DialogRedGuide;
import com.renbelia.newsapp.dialog.DialogRedNotFinish;
import com.renbelia.newsapp.fragments.RedRecordFragment;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.NoFastClickUtils;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.utils.QRCodeShare;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pl.droidsonroids.gif.GifImageView;

/**
 * 红包大厅
 */
public class RedEnvelopeActivity extends AppCompatActivity implements View.OnClickListener{

    private GifImageView qiangGif;
    /**
     * Read from preferences in onCreate, defaulting to 0, and sent as user_id by redEnvelope.
     */
    private int userId;
    /**
     * Taken unchanged from the level_price extra; it goes into the header text and is sent as
     * level_price.
     */
    private String levelPrice;
    private TextView redEnvelopeNum;
    private String red_num;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Spinner created by showDialog and set back to null by dismissDialog, so it is null whenever
     * no request is pending.
     */
    private ProgressDialog dialog;
    private DialogRedEnvelope dialogRedEnvelope;
    private ViewPager mViewPager;

    /**
     * getPageTitle looks titles up by page position, so their order must match the order of
     * fragments added to mFragmentList.
     */
    String[] mTitles = {"我抢到的","我发出的"};
    protected List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Both fragments are built as fields, so they exist before onCreate; the response handler
     * later casts them back to RedRecordFragment to reload them.
     */
    private Fragment fragment1 = RedRecordFragment.instance(true);
    private Fragment fragment2 = RedRecordFragment.instance(false);

    /**
     * Both values travel as string extras, and onCreate reads them back under the same keys.
     */
    public static void show(Activity activity, String level_price, String red_num){
        Intent intent = new Intent(activity, RedEnvelopeActivity.class);
        intent.putExtra("level_price", level_price);
        intent.putExtra("red_num", red_num);
        activity.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_envelope);
        userId = PreferenceUtils.getPrefInt(this, "bwz_u_s_e_r_i_d", 0);
        // The guide is shown while red_envelope_guide is true or has never been stored, because
        // the default is true.
        if(PreferenceUtils.getPrefBoolean(this, "red_envelope_guide", true)){
            new DialogRedGuide(this);
        }
        // The extras must be read before initView, which puts levelPrice and red_num into the
        // header text.
        levelPrice = getIntent().getStringExtra("level_price");
        red_num = getIntent().getStringExtra("red_num");
        initView();
        setListener();
	}

    private void initView() {
        //toolbar设置
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.base_toolbar_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_menu:
                        shareRedEnvelope(RedEnvelopeActivity.this);
                        break;
                }
                return true;
            }
        });
        redEnvelopeNum = (TextView)findViewById(R.id.red_envelope_num);
        // For example, a level price of "100" and a count of "5" give "100金币5个包".
        redEnvelopeNum.setText(levelPrice+"金币"+red_num+"个包");
        findViewById(R.id.qiang_panel).setOnClickListener (this);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        collapsingToolbarLayout.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.title_color));
        // This later call replaces the white expanded colour set two lines above.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.title_color));
        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager(),mFragmentList,mTitles);
        mViewPager.setAdapter(adapter);
        // Returning true consumes every touch, so the pager never swipes and pages change only
        // through the left and right buttons.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView)findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Takes the URL stored as netPic and keeps the part after the last "/" as the file name, so
     * "a/b/qr.png" gives "qr.png" under BwzApplication.PATH. If that file is missing it only
     * starts a download and returns, so sharing happens on a later call once the file exists. An
     * empty netPic does nothing.
     */
    public static void shareRedEnvelope(Context ctx) {
        String netPic = PreferenceUtils.getPrefString(ctx, "netPic", "");
        if (!Utils.isEmpty(netPic)) {
            final String imgName = netPic.substring(netPic.lastIndexOf("/") + 1);
            final String imgPath = BwzApplication.PATH + imgName;
            File tempFile = new File(imgPath);

            // The image is shared only when it already exists at imgPath.
            if (tempFile == null || !tempFile.exists()) {
                HttpUtil.downLoadIMG(netPic, imgName);
            } else {
                new QRCodeShare(ctx).sharePic("分享二维码", imgPath);
            }
        }
    }

    private void setListener() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qiang_panel:
                // Clicks that isFastClick reports as too quick fall into the empty branch and are
                // ignored, so rapid taps do not send extra requests.
                if (NoFastClickUtils.isFastClick()) {
                }else{
                    showDialog();
                    // The spinner is queued first, and the request is posted on the main looper
                    // 200 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redEnvelope();
                        }
                    },200);
                }
                break;
            case R.id.left_button:
                // The two buttons act as a segmented pair: the chosen side gets a solid background
                // and white text, and the other gets a border and red text.
                mViewPager.setCurrentItem(0);
                leftButton.setBackgroundResource(R.drawable.background_left_selected_red_solid);
                rightButton.setBackgroundResource(R.drawable.background_right_unselect_red_border);
                leftButton.setTextColor(getResources().getColor(R.color.font_color_white));
                rightButton.setTextColor(getResources().getColor(R.color.font_color_red));
                break;

            case R.id.right_button:
                // ViewPager limits the index to its last page, so with two pages this shows page
                // 1, the sent list.
                mViewPager.setCurrentItem(2);
                leftButton.setBackgroundResource(R.drawable.background_left_unselect_red_border);
                rightButton.setBackgroundResource(R.drawable.background_right_selected_red_solid);
                leftButton.setTextColor(getResources().getColor(R.color.font_color_red));
                rightButton.setTextColor(getResources().getColor(R.color.font_color_white));
                break;
        }
    }

    /**
     * Builds a fresh dialog on the UI thread on every call and stores it in the dialog field. The
     * back key can cancel it, but a touch outside cannot.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(RedEnvelopeActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("");
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Posts user_id and level_price to /api/package/click. Both callbacks close the spinner before
     * doing anything else; a failure then shows a message.
     */
    private void redEnvelope(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id",""+userId);
        params.put("level_price",levelPrice);
        HttpUtil.post(BwzApplication.API_SERVER + "/api/package/click", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                T.showShort(RedEnvelopeActivity.this, "网络异常，请稍后再试");
            }
            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                // The response is parsed into RedEnvelope, and its success flag chooses between
                // the result dialog and the status dialogs.
                final RedEnvelope redEnvelope = JSON.parseObject(response, RedEnvelope.class);
                // A reply that parses to null, or one reaching a screen already left, opens nothing.
                if (redEnvelope == null || isFinishing()) {
                    return;
                }
                if(redEnvelope.success) {
                    ((RedRecordFragment)fragment1).onRefresh();
                    ((RedRecordFragment)fragment2).onRefresh();
                    dialogRedEnvelope = new DialogRedEnvelope(RedEnvelopeActivity.this, redEnvelope);
                    dialogRedEnvelope.showDialog();
                }else{
                    // "wait_finish" opens the not-finished dialog. "to_iq" opens the balance
                    // dialog, whose button opens collect_gold_server_url in InviteActivity.
                    // "to_share" uses the same dialog, but its button switches the main activity
                    // to tab 0 and closes this screen. Any other status shows nothing after the
                    // spinner closes.
                    if(redEnvelope.status.equals("wait_finish")){
                        new DialogRedNotFinish(RedEnvelopeActivity.this);
                    }else if(redEnvelope.status.equals("to_iq")){
                        final DialogBalanceInsufficient dialog = new DialogBalanceInsufficient(RedEnvelopeActivity.this);
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InviteActivity.show(RedEnvelopeActivity.this, getString(R.string.collect_gold_server_url));
                                dialog.dismiss();
                            }
                        });
                    }else if(redEnvelope.status.equals("to_share")){
                        final DialogBalanceInsufficient dialog = new DialogBalanceInsufficient(RedEnvelopeActivity.this);
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BwzApplication.activity.setTab(0);
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * getCount reports 2 whenever the list reference is non-null, whatever its size, so the list
     * must hold at least two fragments and mTitles at least two titles.
     */
    class BaseFragmentAdapter extends FragmentPagerAdapter {
        protected List<Fragment> mFragmentList;
        protected String[] mTitles;
        public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] mTitles) {
            super(fm);
            // The list reference is kept, not copied, so it is the same list as the activity's
            // mFragmentList; a null list becomes a new empty one.
            mFragmentList = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;
            this.mTitles = mTitles;
        }

        public void add(Fragment fragment) {
            if (isEmpty()) {
                mFragmentList = new ArrayList<>();
            }
            mFragmentList.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return isEmpty() ? null : mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return isEmpty() ? 0 : 2;
        }

        /**
         * Checks only for a null reference, not for an empty list.
         */
        public boolean isEmpty() {
            return mFragmentList == null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

    }
}
