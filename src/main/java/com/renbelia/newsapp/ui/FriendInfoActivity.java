/*
 * Shows one friend's profile and lets the user either send a friend request or collect that
 * friend's pending coin rewards. The header is filled first from intent extras, then replaced by
 * the "getfriendinfo" response, which also decides whether the add-friend panel or the five reward
 * rows are shown. Tapping a row posts "stealgold" with that row's type code and plays the row's
 * frame animation; a successful collection shows a tip dialog that a background thread closes
 * after one second through mHandler. The clicking flag lets only one request run at a time:
 * onClick sets it and the HTTP callbacks clear it. The outcome goes back to the caller through
 * finish() and to preferences through onPause().
 */
package com.renbelia.newsapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.components.CommonDialog;
import com.renbelia.newsapp.components.PigAnimationDialog;
import com.renbelia.newsapp.plugins.PluginCallJs;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.renbelia.newsapp.utils.T;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

public class FriendInfoActivity extends FragmentActivity implements View.OnClickListener {
    private TextView allfans_num_text,fans_num_text,allprice_text,name_text,info_title;
    private TextView invited_text,share_read_text,iread_text,fans_text,fans_active_text;
    private LinearLayout mainView,noFriendView;
    private Button noFriendAddButton;
    /**
     * Result string sent back in finish(); it stays "noRefresh" unless a stealgold response
     * carries an empty "maps" object, which switches it to "refreshItem".
     */
    private String status = "noRefresh";
    /**
     * Stays -1 unless the intent carries "listIndex"; it is echoed back unchanged so the caller
     * can find the item it opened.
     */
    private int listIndex = -1;
    /**
     * True while a request started from onClick is in flight; further taps are ignored until a
     * network callback resets it.
     */
    private boolean clicking = false;
    private ImageView invited_gif,share_read_gif,iread_gif,fans_gif,fans_active_gif,info_pic;
    private RelativeLayout invited_btn,share_read_btn,iread_btn,fans_btn,fans_active_btn;
    private PigAnimationDialog dialog;
    /**
     * Becomes true only after the server accepts a friend request, and is written to preferences
     * on every pause.
     */
    private boolean flagstatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendinfo_activity);
        findViewById(R.id.info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        info_title = (TextView)findViewById(R.id.info_title);
        // The "name" extra is only a placeholder until initData's response overwrites both title
        // views with the server's name.
        String title = this.getIntent().getStringExtra("name");
        info_title.setText(title);
        name_text = (TextView)findViewById(R.id.name_text);
        name_text.setText(title);

        allprice_text = (TextView)findViewById(R.id.allprice_text);
        fans_num_text = (TextView)findViewById(R.id.fans_num_text);
        allfans_num_text = (TextView)findViewById(R.id.allfans_num_text);

        info_pic = (ImageView)findViewById(R.id.info_pic);
        String pic = this.getIntent().getStringExtra("pic");
        // The picture is loaded only for a non-empty extra, falling back to default_head on error;
        // the server response later reloads the picture without that fallback.
        if(!TextUtils.isEmpty(pic)){
            Picasso.with(this)
                    .load(pic)
                    .error(R.drawable.default_head)
                    .fit()
                    .centerCrop()
                    .into(info_pic);
            Log.e("FXT","头像地址"+pic);
        }

        invited_text = (TextView)findViewById(R.id.invited);
        invited_btn = (RelativeLayout) findViewById(R.id.invited_btn);
        invited_gif = (ImageView)findViewById(R.id.invited_gif);
        invited_btn.setOnClickListener(this);
        // Every reward row starts disabled; initData enables only the rows that have a pending
        // amount and whose matching count in goldInfo is above zero.
        invited_btn.setEnabled(false);
        share_read_text = (TextView)findViewById(R.id.share_read);
        share_read_btn = (RelativeLayout) findViewById(R.id.share_read_btn);
        share_read_gif = (ImageView)findViewById(R.id.share_read_gif);
        share_read_btn.setOnClickListener(this);
        share_read_btn.setEnabled(false);
        iread_text = (TextView)findViewById(R.id.iread);
        iread_btn = (RelativeLayout) findViewById(R.id.iread_btn);
        iread_gif = (ImageView)findViewById(R.id.iread_gif);
        iread_btn.setOnClickListener(this);
        iread_btn.setEnabled(false);
        fans_text = (TextView)findViewById(R.id.fans);
        fans_btn = (RelativeLayout) findViewById(R.id.fans_btn);
        fans_gif = (ImageView)findViewById(R.id.fans_gif);
        fans_btn.setOnClickListener(this);
        fans_btn.setEnabled(false);
        fans_active_btn = (RelativeLayout) findViewById(R.id.fans_active_btn);
        fans_active_text = (TextView)findViewById(R.id.fans_active);
        fans_active_gif = (ImageView)findViewById(R.id.fans_active_gif);
        fans_active_btn.setOnClickListener(this);
        fans_active_btn.setEnabled(false);
        mainView = (LinearLayout)findViewById(R.id.mainView);
        noFriendView = (LinearLayout)findViewById(R.id.noFriendView);
        noFriendAddButton = (Button)findViewById(R.id.noFriendAddButton);
        // This local int shadows the String field of the same name. Example: extra 1 disables the
        // button with one label, 2 disables it with another, and a missing extra reads as 0, which
        // leaves the button enabled for sending a request.
        int status = this.getIntent().getIntExtra("status", 0);
        if(status == 1){
            noFriendAddButton.setText("已添加");
            noFriendAddButton.setEnabled(false);
        }else if(status == 2){
            noFriendAddButton.setText("待验证");
            noFriendAddButton.setEnabled(false);
        }else{
            noFriendAddButton.setEnabled(true);
            noFriendAddButton.setText("加好友");
        }
        noFriendAddButton.setOnClickListener(this);
        // Runs last because its callback writes to every view looked up above.
        initData();
    }

    /**
     * Every exit, including the back arrow and the invite dialog, returns result code 5445 with
     * the current status and listIndex, so the caller always gets a result.
     */
    @Override
    public void finish() {
        Intent it = new Intent();
        it.putExtra("status", status);
        it.putExtra("listIndex", listIndex);
        setResult(5445, it);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A missing "position" extra is stored as -1; both values are written on each pause, not
        // only when a request succeeded.
        int position = getIntent().getIntExtra("position",-1);
        PreferenceUtils.setPrefBoolean(this,"statusflag",flagstatus);
        PreferenceUtils.setPrefInt(this,"positionflag",position);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive while a request is pending do nothing. The flag is set before the
        // switch, so each branch relies on its request callback to clear it.
        if(!clicking){
            clicking = true;
            switch (v.getId()){
                case R.id.noFriendAddButton:
                    this.sendReq(getIntent().getStringExtra("id"),noFriendAddButton);
                    break;
                case R.id.invited_btn:
                    // The request is sent first and the animation starts at once without waiting
                    // for the reply, so it plays even if the collection then fails.
                    iq(4,v);
                    playTextGif(invited_gif,v);
                    break;
                case R.id.share_read_btn:
                    iq(1,v);
                    playTextGif(share_read_gif,v);
                    break;
                case R.id.iread_btn:
                    iq(2,v);
                    playTextGif(iread_gif,v);
                    break;
                case R.id.fans_btn:
                    iq(8,v);
                    playTextGif(fans_gif,v);
                    break;
                case R.id.fans_active_btn:
                    iq(9,v);
                    playTextGif(fans_active_gif,v);
                    break;
            }
        }
    }
    /**
     * The image's background must be an AnimationDrawable; any other drawable makes the cast
     * throw.
     */
    private void playTextGif(ImageView gif_img, View v){
        AnimationDrawable animaition = (AnimationDrawable) gif_img.getBackground();
        animaition.start();
    }
    /**
     * Posts the current user id, the target fid and a remark built from both ids. Example: user 12
     * and fid "34" give the remark "12请求加34为好友". The server's "msg" is shown whatever the outcome,
     * and both "msg" and "flag" must be present because toString is called on them. Only a true
     * flag changes the button to its pending label and sets flagstatus.
     */
    public void sendReq(String fid, final Button btn){
        Map<String,String> data = new HashMap<String, String>();
        int user_id = BwzApplication.activity.getUserId();
        data.put("user_id",user_id+"");
        data.put("fid",fid);
        data.put("remark",user_id + "请求加" + fid +"为好友");
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/sendaddfriend", data, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // A network failure only shows a toast and releases the click lock; the button
                // keeps its state so the user can try again.
                T.showShort(FriendInfoActivity.this,"发送好友请求失败，请稍后再试");
                clicking = false;
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String,Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
                T.showShort(FriendInfoActivity.this,map.get("msg").toString());
                boolean flag = Boolean.parseBoolean(map.get("flag").toString());
                if(flag){
                    btn.setText("待验证");
                    btn.setEnabled(false);
                    flagstatus = true;
                }
                clicking = false;
            }
        },true);
    }
    /**
     * Posts fid, user id and the row's type code to stealgold. On success it shows the gained
     * amount and disables the tapped row so the same reward cannot be requested again. On failure,
     * status 5 opens the invite dialog and returns early, skipping the "maps" check; any other
     * failure shows the server message.
     */
    public void iq(final int type, final View v){
        String fid = this.getIntent().getStringExtra("id");
        int user_id = BwzApplication.activity.getUserId();

        Map<String,String> data = new HashMap<String, String>();
        data.put("fid",fid);
        data.put("user_id",""+user_id);
        data.put("type",""+type);
        HttpUtil.post(BwzApplication.API_SERVER+"/api/friend/stealgold", data, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                clicking = false;
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String,Object> map = JSON.parseObject(response, new TypeReference<HashMap<String,Object>>() {});
                boolean success = Boolean.parseBoolean(map.get("flag").toString());
                if(success){
                    String text = "+"+map.get("gold")+" 金币";
                    // The dialog is skipped once the activity is finishing, because a dialog
                    // attached to a finishing window can throw; the row is still disabled.
                    if (!FriendInfoActivity.this.isFinishing()) {
                        showTips(text);
                    }
                    v.setEnabled(false);
                }else{
                    // Short-circuit order matters: a missing "status" key goes straight to the
                    // toast without parsing. Example: status "5" fails the test and opens the
                    // dialog, while status "3" or no status shows the toast.
                    if(!map.containsKey("status") || Integer.parseInt(""+map.get("status"))!=5) {
                        T.showShort(FriendInfoActivity.this, map.get("msg").toString());
                    }else{
                        if (!FriendInfoActivity.this.isFinishing()) {
                           showInviteDialog(map.get("msg").toString());
                        }
                        clicking = false;
                        return;
                    }
                }
                if(map.containsKey("maps")){
                    // fastjson returns nested JSON objects as map instances, so this cast holds
                    // when "maps" is a JSON object.
                    Map<String,Object> maps = (Map<String,Object>)map.get("maps");
                    if(maps.isEmpty()){
                        status = "refreshItem";
                    }
                }
                clicking = false;
            }
        }, true);
    }
    /**
     * The positive button opens InviteActivity at the ignve_server_url page, closes this screen
     * (so finish() still returns its result) and passes "showInvited" to PluginCallJs.sendCmd. The
     * negative button only closes the dialog.
     */
    private void showInviteDialog(String msg) {
        CommonDialog.show(this, "提示", msg, "邀请好友", "我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InviteActivity.show(FriendInfoActivity.this, FriendInfoActivity.this.getString(R.string.ignve_server_url));
                dialog.dismiss();
                finish();
                PluginCallJs.sendCmd("showInvited");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Reads the friend id and optional listIndex from the intent, then asks the server for the
     * profile. The header fields are filled for anyone; the reward rows are filled only for an
     * existing friend.
     */
    private void initData() {
        String fid = this.getIntent().getStringExtra("id");
        if(this.getIntent().hasExtra("listIndex")){
            listIndex = this.getIntent().getIntExtra("listIndex",-1);
        }
        int user_id = BwzApplication.activity.getUserId();
        Map<String,String> data = new HashMap<String, String>();
        data.put("fid",fid);
        data.put("user_id",""+user_id);
        HttpUtil.post(BwzApplication.API_SERVER+"/api/friend/getfriendinfo", data, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                T.showShort(FriendInfoActivity.this,"网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String,Object> map = JSON.parseObject(response, new TypeReference<HashMap<String,Object>>() {});
                if(map!=null){
                    // Concatenating with "" turns a missing key into "null", which parseBoolean
                    // reads as false, so an absent flag or isFriend counts as false.
                    boolean flag = Boolean.parseBoolean(""+map.get("flag"));
                    boolean isFriend = Boolean.parseBoolean(""+map.get("isFriend"));
                    Map<String,Object> friendInfo = (Map<String,Object>)map.get("friendInfo");
                    if(friendInfo==null){
                        T.showShort(FriendInfoActivity.this,"系统数据异常");
                    }else{
                        Picasso.with(FriendInfoActivity.this)
                                .load(""+friendInfo.get("pic"))
                                .fit()
                                .centerCrop()
                                .into(info_pic);
                        name_text.setText(""+friendInfo.get("name"));
                        info_title.setText(""+friendInfo.get("name"));
                        allprice_text.setText("累计金币："+friendInfo.get("price"));
                        fans_num_text.setText("直推粉丝："+friendInfo.get("elect_num"));
                        allfans_num_text.setText("全部粉丝："+friendInfo.get("fans_num"));
                        // For a non-friend only the add-friend panel is shown, and the early
                        // return leaves every reward row disabled and unfilled.
                        if(!isFriend){
                            mainView.setVisibility(View.GONE);
                            noFriendView.setVisibility(View.VISIBLE);
                            return ;
                        }else{
                            mainView.setVisibility(View.VISIBLE);
                            noFriendView.setVisibility(View.GONE);
                        }
                        Map<String,Object> goldInfo = (Map<String,Object>)map.get("goldInfo");
                        if(goldInfo!=null){
                            // Every count must be an integer string; a missing key makes toString
                            // throw, and a non-integer value makes parseInt throw, which ends this
                            // callback.
                            int invited_num = Integer.parseInt(goldInfo.get("invited_num").toString());
                            int share_read_num = Integer.parseInt(goldInfo.get("share_read_num").toString());
                            int iread_num = Integer.parseInt(goldInfo.get("iread_num").toString());
                            int fans_num = Integer.parseInt(goldInfo.get("fans_num").toString());
                            int fans_active_num = Integer.parseInt(goldInfo.get("fans_active_num").toString());

                            int invited = Integer.parseInt(friendInfo.get("invited").toString());
                            int share_read = Integer.parseInt(friendInfo.get("share_read").toString());
                            int iread = Integer.parseInt(friendInfo.get("iread").toString());
                            int fans = Integer.parseInt(friendInfo.get("fans").toString());
                            int fans_active = Integer.parseInt(friendInfo.get("fans_active").toString());

                            // Html.fromHtml renders the font tag, so only the amount shows in red.
                            String html = "未领奖励：<font color='#FF0000'>"+invited+"</font>金币";
                            invited_text.setText(Html.fromHtml(html));
                            html = "未领奖励：<font color='#FF0000'>"+share_read+"</font>金币";
                            share_read_text.setText(Html.fromHtml(html));
                            html = "未领奖励：<font color='#FF0000'>"+iread+"</font>金币";
                            iread_text.setText(Html.fromHtml(html));
                            html = "未领奖励：<font color='#FF0000'>"+fans+"</font>金币";
                            fans_text.setText(Html.fromHtml(html));
                            html = "未领奖励：<font color='#FF0000'>"+fans_active+"</font>金币";
                            fans_active_text.setText(Html.fromHtml(html));

                            // When flag is false the amounts are still shown but the buttons stay
                            // disabled. Example: invited 30 with invited_num 0 also leaves that
                            // row disabled, since both must be above zero.
                            if(!flag){
                                T.showLong(FriendInfoActivity.this,""+map.get("msg"));
                            }else{
                                invited_btn.setEnabled(invited > 0 && invited_num > 0);
                                share_read_btn.setEnabled(share_read > 0 && share_read_num > 0);
                                iread_btn.setEnabled(iread > 0 && iread_num > 0);
                                fans_btn.setEnabled(fans > 0 && fans_num > 0);
                                fans_active_btn.setEnabled(fans_active > 0 && fans_active_num > 0);
                            }
                        }
                    }
                }
            }
        },true);
    }

    /**
     * Keeps the dialog in a field so mHandler can reach it. The sleep runs on a new thread so the
     * UI thread is not blocked; after 1000 ms it posts message 1 back to the handler.
     */
    private void showTips(String text) {
        dialog = new PigAnimationDialog(this, text);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor during field setup, so it is bound to the main
     * thread's Looper and can touch the dialog. dispatchMessage is overridden, so any message
     * closes the dialog regardless of its what value; the checks skip an already closed dialog or
     * a finishing activity, and exceptions from dismiss are only printed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing() && !FriendInfoActivity.this.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
