/*
 * Shows one friend's profile and their unclaimed gold rewards, and lets the user claim each reward
 * or, if they are not yet friends, send a friend request. onCreate reads the friend's name,
 * picture and id from the intent, disables the five reward buttons and calls initData. initData's
 * reply fills the profile and enables only the buttons with a positive amount. Taps go through
 * onClick, which uses the clicking flag to let one request run at a time. Each reward button calls
 * iq with its own type code, and a successful claim shows a dialog that showTips dismisses two
 * seconds later through mHandler.
 */
package com.renbelia.newsapp;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.components.CommonDialog;
import com.renbelia.newsapp.components.PigAnimationDialog;
import com.renbelia.newsapp.plugins.PluginCallJs;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FriendInfoActivity extends FragmentActivity implements
		View.OnClickListener {
	
	private TextView info_title;
	private TextView name_text;
	private TextView allprice_text;
	private TextView fans_num_text;
	private TextView allfans_num_text;
	private ImageView info_pic;
	private RelativeLayout invited_btn;
	private TextView invited_text;
	private ImageView invited_gif;
	private RelativeLayout share_read_btn;
	private TextView share_read_text;
	private ImageView share_read_gif;
	private RelativeLayout iread_btn;
	private TextView iread_text;
	private ImageView iread_gif;
	private RelativeLayout fans_btn;
	private TextView fans_text;
	private ImageView fans_gif;
	private RelativeLayout fans_active_btn;
	private TextView fans_active_text;
	private ImageView fans_active_gif;

	private LinearLayout noFriendView;
	private LinearLayout mainView;
	private Button noFriendAddButton;
	
	/**
	 * This is true from a tap until the matching request's callback clears it. While it is set,
	 * onClick ignores every tap, including back.
	 */
	private boolean clicking = false;

	/**
	 * The dialog is kept in a field so mHandler can dismiss the one showTips opened. Each showTips
	 * call replaces it.
	 */
	private PigAnimationDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendinfo_activity);
		findViewById(R.id.info_back).setOnClickListener(this);

		info_title = (TextView) findViewById(R.id.info_title);
		// The name extra fills both the title and the name at once, until the server reply
		// overwrites both with the stored name.
		String title = getIntent().getStringExtra("name");
		info_title.setText(title);

		name_text = (TextView) findViewById(R.id.name_text);
		name_text.setText(title);
		allprice_text = (TextView) findViewById(R.id.allprice_text);

		fans_num_text = (TextView) findViewById(R.id.fans_num_text);
		allfans_num_text = (TextView) findViewById(R.id.allfans_num_text);
		info_pic = (ImageView) findViewById(R.id.info_pic);
		
		String pic = getIntent().getStringExtra("pic");
		// An empty or missing pic extra skips loading, so the layout's own image stays until
		// initData loads the server's picture.
		if(!TextUtils.isEmpty(pic)){
			 Picasso.with(this).load(pic).into(info_pic);
		}

		invited_text = (TextView) findViewById(R.id.invited);
		invited_btn = (RelativeLayout) findViewById(R.id.invited_btn);
		invited_gif = (ImageView) findViewById(R.id.invited_gif);
		invited_btn.setOnClickListener(this);
		// All five reward buttons start disabled, so none can be tapped until initData enables
		// those with a positive amount.
		invited_btn.setEnabled(false);

		share_read_text = (TextView) findViewById(R.id.share_read);
		share_read_btn = (RelativeLayout) findViewById(R.id.share_read_btn);
		share_read_gif = (ImageView) findViewById(R.id.share_read_gif);
		share_read_btn.setOnClickListener(this);
		share_read_btn.setEnabled(false);

		iread_text = (TextView) findViewById(R.id.iread);
		iread_btn = (RelativeLayout) findViewById(R.id.iread_btn);
		iread_gif = (ImageView) findViewById(R.id.iread_gif);
		iread_btn.setOnClickListener(this);
		iread_btn.setEnabled(false);

		fans_text = (TextView) findViewById(R.id.fans);
		fans_btn = (RelativeLayout) findViewById(R.id.fans_btn);
		fans_gif = (ImageView) findViewById(R.id.fans_gif);
		fans_btn.setOnClickListener(this);
		fans_btn.setEnabled(false);

		fans_active_btn = (RelativeLayout) findViewById(R.id.fans_active_btn);
		fans_active_text = (TextView) findViewById(R.id.fans_active);
		fans_active_gif = (ImageView) findViewById(R.id.fans_active_gif);
		fans_active_btn.setOnClickListener(this);
		fans_active_btn.setEnabled(false);
		
		mainView = (LinearLayout) findViewById(R.id.mainView);
		noFriendView = (LinearLayout) findViewById(R.id.noFriendView);
		noFriendAddButton = (Button) findViewById(R.id.noFriendAddButton);
		noFriendAddButton.setOnClickListener(this);
		
		initData();
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes before the first request's callback has run is dropped here.
		if(!clicking){
			clicking = true;
		}else{
			return;
		}
		switch (v.getId()) {
		case R.id.info_back:
			finish();
			break;
		case R.id.noFriendAddButton:
			sendReq(getIntent().getStringExtra("id"),noFriendAddButton);
			break;
		case R.id.invited_btn:
			// Each reward button sends its own type code (4, 1, 2, 8 or 9). Its animation starts
			// at once, without waiting for the reply.
			iq(4, v);
			playTextGif(invited_gif, v);
			break;
		case R.id.share_read_btn:
			iq(1, v);
			playTextGif(share_read_gif, v);
			break;
		case R.id.iread_btn:
			iq(2, v);
			playTextGif(iread_gif, v);
			break;
		case R.id.fans_btn:
			iq(8, v);
			playTextGif(fans_gif, v);
			break;
		case R.id.fans_active_btn:
			iq(9, v);
			playTextGif(fans_active_gif, v);
			break;
		}
	}

	private void playTextGif(ImageView gif_img, View v) {
		// The image's background must be an AnimationDrawable, because the cast throws on any
		// other drawable.
		AnimationDrawable animaition = (AnimationDrawable) gif_img
				.getBackground();
		animaition.start();
	}

	/**
	 * fid is the friend's id from the intent, and btn is the button whose text and state change on
	 * success. clicking is cleared on both success and failure.
	 */
	public void sendReq(String fid, final Button btn){
		Map<String, String> data = new HashMap<String, String>();
		int user_id =  BwzApplication.activity.getUserId();
		data.put("user_id", user_id+"");
		data.put("fid", fid);
		// The remark is built from the two ids. For example, user 12 and fid 34 give "12请求加34为好友".
		data.put("remark", user_id+"请求加"+fid+"为好友");
		String url = BwzApplication.API_SERVER + "/api/friend/sendaddfriend";
		HttpUtil.post(url, data, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				clicking = false;
				T.showShort(FriendInfoActivity.this, "发送好友请求失败，请稍后再试");
			}
			@Override
			public void onResponse(String response, int id) {
				clicking = false;
				Map<String, Object> map = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
				T.showShort(FriendInfoActivity.this, map.get("msg").toString());
				// flag is read as text, so only the string true, in any case, counts as success.
				// On success the button gets the pending label and is disabled, so the request
				// can't be sent twice.
				boolean flag = Boolean.parseBoolean(map.get("flag").toString());
				if (flag) {
					btn.setText("待验证");
					btn.setEnabled(false);
				}
			}
		}, true);
		
	}
	
	/**
	 * Claims one reward of the given type from the friend. On success it shows the gold amount and
	 * disables the tapped view v so that reward can't be claimed again.
	 */
	public void iq(int type, final View v) {
		String fid = getIntent().getStringExtra("id");
		int user_id = BwzApplication.activity.getUserId();

		Map<String, String> data = new HashMap<String, String>();
		data.put("fid", fid);
		data.put("user_id", user_id + "");
		data.put("type", type + "");

		String url = BwzApplication.API_SERVER + "/api/friend/stealgold";
		HttpUtil.post(url, data, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				clicking = false;
			}

			@Override
			public void onResponse(String response, int id) {
				Map<String, Object> map = JSON.parseObject(response,new TypeReference<HashMap<String, Object>>() {});
				// A true flag shows the returned gold; for example, a gold of 5 gives "+5 金币".
				boolean success = Boolean.parseBoolean(map.get("flag").toString());
				if(success){
					String text = "+" + map.get("gold")+" 金币";
					showTips(text);
					v.setEnabled(false);
				}else{
					// Status 5 is handled on its own: instead of a toast, the invite dialog opens
					// with the server's message. Any other failure shows the message as a toast.
					if(map.containsKey("status")&&Integer.parseInt(""+map.get("status"))==5){
						showInviteDialog(map.get("msg").toString());
						// clicking is cleared here as well, because the return skips the reset at
						// the end of the method.
						clicking = false;
						return;
					}else{
						T.showShort(FriendInfoActivity.this, map.get("msg").toString());
					}
				}
				clicking = false;
			}
		}, true);
	}

	private void showInviteDialog(String msg){
		// The first listener switches the main activity to tab 1, closes this screen and sends the
		// showInvited command. The second listener only closes the dialog.
		CommonDialog.show(this, "提示", msg, "邀请好友", "我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BwzApplication.activity.setTab(1);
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
	
	private void initData() {
		String fid = getIntent().getStringExtra("id");
		int user_id = BwzApplication.activity.getUserId();

		Map<String, String> data = new HashMap<String, String>();
		data.put("fid", fid);
		data.put("user_id", user_id + "");
		String url = BwzApplication.API_SERVER + "/api/friend/getfriendinfo";
		HttpUtil.post(url, data, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				T.showShort(FriendInfoActivity.this, "网络异常，请稍后再试");
			}

			@Override
			public void onResponse(String response, int id) {
				Map<String, Object> map = JSON.parseObject(response,new TypeReference<HashMap<String, Object>>() {});
				if (map != null) {
					// Values are turned into text before parsing, so a missing flag reads as false
					// and the server's msg is shown. The reward buttons then stay disabled.
					boolean flag = Boolean.parseBoolean(""+map.get("flag"));
					if(!flag){
						T.showLong(FriendInfoActivity.this, map.get("msg")+"");
						return;
					}
					
					boolean isFriend = Boolean.parseBoolean(""+map.get("isFriend"));
					// friendInfo is the nested object that holds the profile and the pending
					// amount for each reward.
					Map<String, Object> friendInfo = (Map<String, Object>) map.get("friendInfo");
					if (null == friendInfo) {
						T.showShort(FriendInfoActivity.this, "系统数据异常");
						return;
					} 
					
					Picasso.with(FriendInfoActivity.this).load(friendInfo.get("pic")+"").into(info_pic);
					name_text.setText(friendInfo.get("name") + "");
					info_title.setText(friendInfo.get("name") + "");
					allprice_text.setText("累计金币："+ friendInfo.get("price"));
					fans_num_text.setText("直推粉丝："+ friendInfo.get("elect_num"));
					allfans_num_text.setText("全部粉丝："+ friendInfo.get("fans_num"));
					
					// Non-friends see only the add-friend view. Their reward buttons stay disabled
					// because the amounts below are never read for them.
					if(!isFriend){
						mainView.setVisibility(View.GONE);
						noFriendView.setVisibility(View.VISIBLE);
					}else{
						mainView.setVisibility(View.VISIBLE);
						noFriendView.setVisibility(View.GONE);
						
						Map<String, Object> goldInfo = (Map<String, Object>) map.get("goldInfo");
						// Without goldInfo the method stops before it reads the amounts, so every
						// reward button stays disabled.
						if (goldInfo == null) {
							return;
						}
						Integer.parseInt(goldInfo.get("invited_num").toString());
						Integer.parseInt(goldInfo.get("share_read_num").toString());
						Integer.parseInt(goldInfo.get("iread_num").toString());
						Integer.parseInt(goldInfo.get("fans_num").toString());
						Integer.parseInt(goldInfo.get("fans_active_num").toString());
						
						int invited = Integer.parseInt(friendInfo.get("invited").toString());
						int share_read = Integer.parseInt(friendInfo.get("share_read").toString());
						int iread = Integer.parseInt(friendInfo.get("iread").toString());
						int fans = Integer.parseInt(friendInfo.get("fans").toString());
						int fans_active = Integer.parseInt(friendInfo.get("fans_active").toString());
						
						// A button is usable only when its amount is positive. An invited value of
						// 0 leaves it disabled, and 3 enables it.
						invited_btn.setEnabled(invited > 0);
						share_read_btn.setEnabled(share_read > 0);
						iread_btn.setEnabled(iread > 0);
						fans_btn.setEnabled(fans > 0);
						fans_active_btn.setEnabled(fans_active > 0);
						
						// Html.fromHtml shows the amount in red inside the fixed label, so an
						// amount of 3 appears as a red 3 between the surrounding text.
						String html = "未领奖励：<font color='#FF0000'>"+invited+"</font>金币";
						invited_text.setText(Html.fromHtml(html));
						String html1 = "未领奖励：<font color='#FF0000'>"+share_read+"</font>金币";
						share_read_text.setText(Html.fromHtml(html1));
						String html2 = "未领奖励：<font color='#FF0000'>"+iread+"</font>金币";
						iread_text.setText(Html.fromHtml(html2));
						String html3 = "未领奖励：<font color='#FF0000'>"+fans+"</font>金币";
						fans_text.setText(Html.fromHtml(html3));
						String html4 = "未领奖励：<font color='#FF0000'>"+fans_active+"</font>金币";
						fans_active_text.setText(Html.fromHtml(html4));
					}
				}

			}
		}, true);
	}

	private void showTips(String text) {
		dialog = new PigAnimationDialog(this, text);
		dialog.show();
		// The wait runs on a separate thread so the main thread stays free. After 2000 ms it posts
		// message 1 to mHandler.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	/**
	 * The handler is created with the activity on the main thread, so it handles messages there.
	 * Because it overrides dispatchMessage, any message, whatever its what value, closes the
	 * dialog if it is still showing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
}
