/*
 * Screen where a logged-in user picks one of five red-envelope price levels. onCreate reads the
 * stored user id; zero shows a login prompt, any other value loads the level list into dataBeen.
 * Each onResume fetches the balance and a QR-code URL. The QR image is saved locally and shared
 * from the title bar. Tapping a level first needs exactly five loaded levels. It then disables all
 * five level images and asks the server to check the level. The reply picks one of several
 * dialogs, and each dialog's confirm, close and key handlers turn the images back on.
 */
package com.renbelia.newsapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.components.CommonDialog;
import com.renbelia.newsapp.data.LevleCheckBean;
import com.renbelia.newsapp.data.RedLevleBean;
import com.renbelia.newsapp.dialog.DialogBalanceInsufficient;
import com.renbelia.newsapp.dialog.DialogCheckSuccess;
import com.renbelia.newsapp.dialog.DialogNotShare;
import com.renbelia.newsapp.dialog.DialogRuleDesc;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.utils.QRCodeShare;
import com.renbelia.newsapp.view.TitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceEnvelopeActivity extends AppCompatActivity implements View.OnClickListener{

    private String TAG = "ChoiceEnvelopeActivity";
    private ImageView iv_levle1;
    private ImageView iv_levle2;
    private ImageView iv_levle3;
    private ImageView iv_levle4;
    private ImageView iv_levle5;
    private TextView tv_money;

    /**
     * Prices sent as level_price in the check request and passed on to the dialogs and
     * RedEnvelopeActivity; image 1 maps to the lowest price and image 5 to the highest.
     */
    public static final String RED_LEVLE1 = "1000";
    public static final String RED_LEVLE2 = "2000";
    public static final String RED_LEVLE3 = "5000";
    public static final String RED_LEVLE4 = "10000";
    public static final String RED_LEVLE5 = "50000";
    /**
     * Read from preferences in onCreate; 0, the default when no id is stored, is treated as not
     * logged in.
     */
    private int userId;
    /**
     * Filled by initData; onClick uses it only when it holds exactly five entries, read in reverse
     * order of the level images.
     */
    private List<RedLevleBean.DataBean> dataBeen = new ArrayList<>();
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choice_envelope);

        initView();

        userId = PreferenceUtils.getPrefInt(
                this, "bwz_u_s_e_r_i_d", 0);
        // With no stored id, the prompt cannot be cancelled, so the user must press its button;
        // that closes this screen and switches the main activity to tab 3.
        if(userId == 0){
            CommonDialog dialog = CommonDialog.show(this, "登录提示", "本功能需要您登录后才能愉快玩耍，是否立即登录？",
                    "立即登录", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChoiceEnvelopeActivity.this.finish();
                            BwzApplication.activity.setTab(3);
                            dialog.dismiss();
                        }
                    }, null);
            dialog.setCancelable(false);
        }else{
            // Only a logged-in user gets the level list; initPriceData repeats the same id check
            // because onResume runs even while the login prompt is showing.
            initData();
        }
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        HttpUtil.post(BwzApplication.API_SERVER + "/api/package/level/list", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(String response, int id) {
                RedLevleBean levleBean = JSON.parseObject(response,RedLevleBean.class);
                // Clearing before addAll replaces the list rather than adding to it, so repeated
                // reloads never exceed the server's count.
                dataBeen.clear();
                dataBeen.addAll(levleBean.data);
            }
        });
    }

    private void initPriceData() {
        if(userId != 0){
            //初始化余额
            Map<String, String> params = new HashMap<>();
            params.put("user_id", "" + userId);
            HttpUtil.post(BwzApplication.API_SERVER + "/api/package/balance", params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {}
                @Override
                public void onResponse(String response, int id) {
                    try{
                        JSONObject js = new JSONObject(response);
                        boolean success = js.getBoolean("success");
                        // The balance text and the QR handling change only when the reply's
                        // success flag is true; a reply missing a field raises JSONException and
                        // is only logged.
                        if(success){
                            String balance =js.getString("balance");
                            // The QR code arrives as a URL; shareQR stores it and makes sure a
                            // local copy exists.
                            String ercode = js.getString("ercode");
                            tv_money.setText(balance);
                            shareQR(ercode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initView() {
        findViewById(R.id.tv_rule_desc).setOnClickListener(this);
        findViewById(R.id.layout_money).setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_levle1 = (ImageView) findViewById(R.id.id_iv_levle1);
        iv_levle2 = (ImageView) findViewById(R.id.id_iv_levle2);
        iv_levle3 = (ImageView) findViewById(R.id.id_iv_levle3);
        iv_levle4 = (ImageView) findViewById(R.id.id_iv_levle4);
        iv_levle5 = (ImageView) findViewById(R.id.id_iv_levle5);
        titleBar = (TitleBar) findViewById(R.id.choise_titlebar);

        iv_levle1.setOnClickListener(this);
        iv_levle2.setOnClickListener(this);
        iv_levle3.setOnClickListener(this);
        iv_levle4.setOnClickListener(this);
        iv_levle5.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded on every resume, so coming back from the withdraw, collect or
        // envelope screens shows the current value.
        initPriceData();
    }

    private void shareQR(final String netPic) {
        final String imgName = netPic.substring(netPic.lastIndexOf("/") + 1);
        // Saved under the key "netPic", so the last QR URL survives after this screen closes.
        PreferenceUtils.setPrefString(ChoiceEnvelopeActivity.this, "netPic",netPic);

        // The local copy lives under BwzApplication.PATH with that file name; it is only
        // downloaded when no file of that name exists there.
        final String imgPath = BwzApplication.PATH + imgName;
        final File file = new File(imgPath);
        if (file == null || !file.exists()) {
            HttpUtil.downLoadIMG(netPic, imgName);
        }

        // Each shareQR call installs a fresh title-bar listener bound to the latest URL, replacing
        // the one set on an earlier resume.
        titleBar.setTitleBarOnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file's existence is checked again at tap time, so a download that finished
                // since shareQR ran is shared; if the file is still missing, the tap starts
                // another download instead.
                if (file != null && file.exists()) {
                    QRCodeShare qrCodeShare = new QRCodeShare(ChoiceEnvelopeActivity.this);
                    qrCodeShare.sharePic("分享二维码", imgPath);
                } else {
                    HttpUtil.downLoadIMG(netPic, imgName);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            //我的元宝
            case R.id.layout_money:
                // The balance text is read back as an integer: 1000 or more opens the withdraw
                // page, and anything lower, e.g. "980", shows the insufficient-balance dialog.
                if (Integer.parseInt(tv_money.getText().toString().trim()) >= 1000) {
                    InviteActivity.show(this, getString(R.string.withdraw_cash_url));
                } else {
                    // The dialog's confirm button opens the collect page, while its close button
                    // and key handler only dismiss it; all three also call btnClickable(true).
                    final DialogBalanceInsufficient balanceInsufficientDialog = new DialogBalanceInsufficient(this);
                    balanceInsufficientDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InviteActivity.show(ChoiceEnvelopeActivity.this, getString(R.string.collect_gold_server_url));
                            balanceInsufficientDialog.dismiss();
                            btnClickable(true);
                        }
                    });

                    balanceInsufficientDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnClickable(true);
                            balanceInsufficientDialog.dismiss();
                        }
                    });

                    // Returning true consumes every key event, so any key, including back,
                    // dismisses the dialog through this handler.
                    balanceInsufficientDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            btnClickable(true);
                            balanceInsufficientDialog.dismiss();
                            return true;
                        }
                    });
                }
                break;
            //规则说明
            case R.id.tv_rule_desc:
                DialogRuleDesc.show(this);
                break;
            //档位列表未加载完整时重新加载
            case R.id.id_iv_levle1:
                // A level list of any size other than five triggers a reload and drops the tap, so
                // the user must tap again after it arrives.
                if(dataBeen == null || dataBeen.size() != 5){
                    initData();
                    return;
                }
                // dataBeen is read in reverse: the 1000 level takes index 4 and the 50000 level
                // takes index 0, and that entry's num travels with the price.
                levelCheck(RED_LEVLE1,dataBeen.get(4).num);
                break;
            case R.id.id_iv_levle2:
                if(dataBeen == null || dataBeen.size() != 5){
                    initData();
                    return;
                }
                levelCheck(RED_LEVLE2,dataBeen.get(3).num);
                break;
            case R.id.id_iv_levle3:
                if(dataBeen == null || dataBeen.size() != 5){
                    initData();
                    return;
                }
                levelCheck(RED_LEVLE3,dataBeen.get(2).num);
                break;
            case R.id.id_iv_levle4:
                if(dataBeen == null || dataBeen.size() != 5){
                    initData();
                    return;
                }
                levelCheck(RED_LEVLE4,dataBeen.get(1).num);
                break;
            case R.id.id_iv_levle5:
                if(dataBeen == null || dataBeen.size() != 5){
                    initData();
                    return;
                }
                levelCheck(RED_LEVLE5,dataBeen.get(0).num);
                break;
        }
    }

    /**
     * Sets all five level images together; false while a check request is in flight keeps a second
     * tap from starting another request.
     */
    private void btnClickable(boolean flag){
        iv_levle1.setClickable(flag);
        iv_levle2.setClickable(flag);
        iv_levle3.setClickable(flag);
        iv_levle4.setClickable(flag);
        iv_levle5.setClickable(flag);
    }

    /**
     * Sends the user id and chosen price to the check endpoint and shows a dialog chosen from the
     * reply. Success shows the price and num, and its confirm opens RedEnvelopeActivity. On
     * failure the status string decides: "today_to_share" and "to_share" send the user to tab 0
     * and close this screen, while "to_iq" opens the collect page.
     */
    private void levelCheck(final String level_price,final String num) {
        // Disabled before the request so the images stay off until the error callback or one of
        // the dialogs turns them back on.
        btnClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("level_price", level_price);

        HttpUtil.post(BwzApplication.API_SERVER + "/api/package/level/check", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error shows nothing; it only makes the levels tappable again.
                btnClickable(true);
            }
            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, response);
                LevleCheckBean levleCheckBean = JSON.parseObject(response,LevleCheckBean.class);
                boolean success = levleCheckBean.success;
                if (success) {
                    final DialogCheckSuccess dialogSucess = new DialogCheckSuccess(ChoiceEnvelopeActivity.this,level_price,num);
                    dialogSucess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RedEnvelopeActivity.show(ChoiceEnvelopeActivity.this,level_price,num);
                            dialogSucess.dismiss();
                            btnClickable(true);
                        }
                    });

                    dialogSucess.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnClickable(true);
                            dialogSucess.dismiss();
                        }
                    });

                    dialogSucess.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            btnClickable(true);
                            dialogSucess.dismiss();
                            return true;
                        }
                    });
                }else{
                    // Status is only read when success is false; each branch's dialog gets
                    // confirm, close-icon and key handlers that re-enable the levels.
                    if(levleCheckBean.status.equals("today_to_share")){
                        final DialogNotShare dialogNotShare = new DialogNotShare(ChoiceEnvelopeActivity.this);
                        dialogNotShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BwzApplication.activity.setTab(0);
                                dialogNotShare.dismiss();
                                btnClickable(true);
                                finish();
                            }
                        });

                        dialogNotShare.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnClickable(true);
                                dialogNotShare.dismiss();
                            }
                        });

                        dialogNotShare.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                btnClickable(true);
                                dialogNotShare.dismiss();
                                return true;
                            }
                        });
                    }else if(levleCheckBean.status.equals("to_iq")){
                        final DialogBalanceInsufficient balanceInsufficientDialog = new DialogBalanceInsufficient(ChoiceEnvelopeActivity.this);
                        balanceInsufficientDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InviteActivity.show(ChoiceEnvelopeActivity.this,getString(R.string.collect_gold_server_url));
                                balanceInsufficientDialog.dismiss();
                                btnClickable(true);
                            }
                        });

                        balanceInsufficientDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnClickable(true);
                                balanceInsufficientDialog.dismiss();
                            }
                        });

                        balanceInsufficientDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                btnClickable(true);
                                balanceInsufficientDialog.dismiss();
                                return true;
                            }
                        });
                    }else if(levleCheckBean.status.equals("to_share")) {
                        // Uses the same insufficient-balance dialog class as "to_iq", but its
                        // confirm goes to tab 0 and finishes this screen instead of opening the
                        // collect page.
                        final DialogBalanceInsufficient balanceInsufficientDialog = new DialogBalanceInsufficient(ChoiceEnvelopeActivity.this);
                        balanceInsufficientDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BwzApplication.activity.setTab(0);
                                balanceInsufficientDialog.dismiss();
                                btnClickable(true);
                                finish();
                            }
                        });

                        balanceInsufficientDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnClickable(true);
                                balanceInsufficientDialog.dismiss();
                            }
                        });

                        balanceInsufficientDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                btnClickable(true);
                                balanceInsufficientDialog.dismiss();
                                return true;
                            }
                        });
                    }
                }
            }
        });
    }
}
