/*
 * Feeds a RecyclerView that shows, in order, a header row, the user's friends, a title row and a
 * list of system users. getItemViewType and getItemCount map every adapter position onto the two
 * backing lists. The header is at 0 and the title comes right after the last friend, so friend
 * rows are offset by one and system rows by two plus the friend count. Binding attaches click
 * handlers that open a friend's details, send an add-friend request over HTTP, or, on long press,
 * show a popup whose handler removes the friend row. The header holder is kept in a field so
 * setHeaderDot and later binds can update its badge and empty-list hint.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.Friend;
import com.renbelia.newsapp.fragments.FriendsFragment;
import com.renbelia.newsapp.ui.ConfirmFirendListActivity;
import com.renbelia.newsapp.ui.FriendInfoActivity;
import com.renbelia.newsapp.ui.SearchFriendActivity;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.utils.Utils;
import com.renbelia.newsapp.view.BadgeView;
import com.renbelia.newsapp.view.FriendsPopup;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "FriendsListAdapter";
	/**
	 * View type codes returned by getItemViewType. getItemViewType also compares header_item
	 * against the position to find row 0, so it must stay 0.
	 */
	private static final int header_item = 0;
	private static final int center_item = 1;
	private static final int footer_title_item = 2;
	private static final int footer_item = 3;
	/**
	 * Static, so one value is shared by every instance of this adapter. Each bind copies it onto
	 * the header's badge view.
	 */
	private   static int dotVisible;

	private FriendsHeaderViewHolder headerViewHolder;

	private Context mContext;
	/**
	 * fList holds the friends shown after the header. sysList holds the system users shown after
	 * the title row.
	 */
	private List<Friend> fList = new ArrayList<Friend>();
	private List<Friend> sysList = new ArrayList<Friend>();
	private FriendsFragment frag;

	public FriendsListAdapter(Context context, FriendsFragment frag) {
		this.mContext = context;
		this.frag = frag;
	}

	/**
	 * Appends to the current lists, skipping a null argument, then redraws everything.
	 */
	public void addData(List<Friend> flist, List<Friend> slist) {
		if (slist != null) {
			this.sysList.addAll(slist);
		}
		if (flist != null) {
			this.fList.addAll(flist);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's own list instances rather than copying them, so later changes the caller
	 * makes appear on the next redraw. A null argument keeps the old list.
	 */
	public void setData(List<Friend> flist, List<Friend> slist) {
		if (flist != null) {
			this.fList = flist;
		}
		if (slist != null) {
			this.sysList = slist;
		}
		notifyDataSetChanged();
	}

	public void clear() {
		fList.clear();
		sysList.clear();
		notifyDataSetChanged();
	}

	/**
	 * position is an index into fList, not an adapter position; out-of-range values are ignored.
	 */
	public void removeItem(int position) {
		if (fList.size() > 0 && position < fList.size() && position >= 0) {
			fList.remove(position);
			// The adapter position is one more than the list index because of the header row.
			notifyItemRemoved(position + 1);
			// When a row other than the last was removed, the rows after it keep listeners that
			// captured their old positions, so a full rebind refreshes them.
			if (position != fList.size()) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears the steal flag on one friend so its green button is disabled on rebind. position is
	 * an fList index and is shifted by one for the header when notifying.
	 */
	public void refreshItem(int position) {
		if (fList.size() > 0 && position < fList.size() && position >= 0) {
			fList.get(position).setIsSteal(0);
			notifyItemChanged(position + 1);
			if (position < fList.size()) {
			}
		}
	}

	/**
	 * 发送好友
	 * @param fid
	 * @param btn
	 */
	public void sendReq(final String fid, final Button btn) {
		// Sends the current user id, the target id and a generated remark text as form fields.
		Map<String, String> data = new HashMap<>();
		int user_id = BwzApplication.activity.getUserId();
		data.put("user_id", user_id +"");
		data.put("fid", fid);
		data.put("remark", user_id + "请求加" +fid+ "为好友");
		HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/sendaddfriend", data, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				T.showShort(mContext, "发送好友请求失败，请稍后再试");
			}

			@Override
			public void onResponse(String response, int id) {
				// The response must be a JSON object with msg and flag keys. flag goes through
				// Boolean.parseBoolean on its string form, so only "true" in any case relabels the
				// button and disables it.
				Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
				T.showShort(mContext, map.get("msg").toString());
				boolean flag = Boolean.parseBoolean(map.get("flag").toString());
				if (flag) {
					btn.setText("待验证");
					btn.setEnabled(false);
				}
			}
		}, true);

	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case header_item:
				View mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.friends_fragment_header, parent, false);
				// Kept in headerViewHolder so onBindViewHolder and setHeaderDot can reach the
				// header from any bind.
				viewHolder = headerViewHolder = new FriendsHeaderViewHolder(mHeaderView);
				break;
			case center_item:
				View layout = LayoutInflater.from(mContext).inflate(R.layout.friends_list_item, parent, false);
				viewHolder = new FriendsCenterViewHolder(layout);
				break;
			case footer_item:
				View footerItemLy = LayoutInflater.from(mContext).inflate(R.layout.friends_sys_list_item, parent, false);
				viewHolder = new FriendsSysUserViewHolder(footerItemLy);
				break;
			case footer_title_item:
				View footerTitleLy = LayoutInflater.from(mContext).inflate(R.layout.friends_sys_list_title, parent, false);
				viewHolder = new FriendsCenterTitleViewHolder(footerTitleLy);
				// Hidden when there are no system users. onBindViewHolder repeats this check
				// because sysList can change after the holder is created.
				viewHolder.itemView.setVisibility(
						sysList.isEmpty() ? View.GONE : View.VISIBLE);
				break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final int itemViewType = getItemViewType(position);

		// The header is refreshed during the bind of any row, so its badge and the add-friend hint
		// follow list changes even when the header itself is not rebound.
		if (headerViewHolder != null) {
			headerViewHolder.badge.setVisibility(dotVisible);
			if (fList.isEmpty()) {
				headerViewHolder.add_friend.setVisibility(View.VISIBLE);
			} else {
				headerViewHolder.add_friend.setVisibility(View.GONE);
			}
		}
		if (itemViewType == footer_title_item) {
			holder.itemView.setVisibility(sysList.isEmpty() ? View.GONE : View.VISIBLE);
		}

		// FriendsSysUserViewHolder extends FriendsCenterViewHolder, so both friend and system rows
		// pass this check.
		if ((itemViewType == center_item || itemViewType == footer_item)
				&& holder instanceof FriendsCenterViewHolder) {
			final FriendsCenterViewHolder viewHolder = (FriendsCenterViewHolder) holder;
			Friend item;
			if (itemViewType == center_item) {
				item = fList.get(position-1);
			} else {
				// Example: with 3 friends the title is at position 4 and the first system user at
				// position 5, which maps to sysList index 5 - 5 = 0.
				int topNum = 1 + 1 + fList.size(); // header + title + friends
				item = sysList.get(position - topNum);
			}
			final int uid = item.getId();
			final String name = item.getName();
			final String pic = item.getPic();
			int isSteal = item.getIsSteal();

			if (Utils.isEmpty(pic)) {
				Picasso.with(mContext).load(R.drawable.default_head).fit().centerCrop().into(viewHolder.fimg);
			} else {
				Picasso.with(mContext).load(pic).fit().centerCrop().into(viewHolder.fimg);
			}

			if (viewHolder.green_button != null) {
				// The green button is enabled only when the friend's isSteal value is 1.
				viewHolder.green_button.setEnabled(isSteal == 1);
			}
			viewHolder.fname.setText(name);
			viewHolder.gold.setText("累积金币： " + item.getPrice() + "金币");

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FriendInfoActivity.class);
					intent.putExtra("id", String.valueOf(uid));
					intent.putExtra("name", name);
					intent.putExtra("pic", pic);
					// For friend rows, position - 1 is the friend's fList index. The result comes
					// back to the fragment under FriendsFragment.REQUESTCODE.
					intent.putExtra("listIndex", position - 1);
					frag.startActivityForResult(intent, FriendsFragment.REQUESTCODE);
				}
			});
			if (holder instanceof FriendsSysUserViewHolder) {
				holder.itemView.setVisibility(sysList.isEmpty() ? View.GONE : View.VISIBLE);
				final FriendsSysUserViewHolder sysuserHolder = (FriendsSysUserViewHolder) holder;
				sysuserHolder.sysuser_addbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendReq(uid + "", sysuserHolder.sysuser_addbtn);
					}
				});
			} else {
				// Returning false leaves the long click unconsumed, so the view goes on to show
				// its context menu, and showBottomDeleteView installs the listener that builds it.
				viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mContext != null) {
							showBottomDeleteView(v, position, uid);
						}
						return false;
					}

				});

			}
		}
	}

	/**
	 * Instead of filling the context menu, the listener shows a FriendsPopup and hands it a
	 * Handler. A message with what == 1 removes the row at position - 1 in fList. mContext must be
	 * a MainActivity for the cast in show.
	 */
	private void showBottomDeleteView(View v, final int position, final int uid) {
		v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				Handler uiHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 1:
								removeItem(position - 1);
								break;
						}
					}
				};
				FriendsPopup fp = new FriendsPopup(mContext, uid, uiHandler);
				fp.show((MainActivity)mContext);
			}
		});
	}

	/**
	 * Example: with 2 friends, position 0 is the header, 1 and 2 are friends, 3 is the title, and
	 * anything above 3 is a system user.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = header_item;
		if (position != header_item) {
			int footertitleitemIndex = getFooterTitleItemIndex();
			if (position == footertitleitemIndex) {	// footer title match
				type = footer_title_item;
			} else if (position < footertitleitemIndex) {
				type = center_item;
			} else if (position > footertitleitemIndex){
				type = footer_item;
			}
		}
		return type;
	}

	/**
	 * The title sits just after the friends. With no friends it is at position 1, and 1 + 0 gives
	 * the same value, so the empty check does not change the result.
	 */
	private int getFooterTitleItemIndex() {
		int index = 1;
		if (! fList.isEmpty()) {
			index = 1 + fList.size();
		}
		return index;
	}

	@Override
	public int getItemCount() {
		// The header and title rows are always counted, so an adapter with both lists empty still
		// reports 2.
		int count = 2; // header + title
		if (! fList.isEmpty()) {
			count += fList.size();
		}
		if (! sysList.isEmpty()) {
			count += sysList.size();
		}
		return count;
	}

	/**
	 * Shows num on a badge attached to the header's add-friends container and creates the badge on
	 * first use, so nothing happens until the header holder exists. The list is redrawn only when
	 * the badge's visibility before show or hide differs from the one num calls for.
	 */
	public void setHeaderDot(int num) {
		if (headerViewHolder != null && headerViewHolder.adds_container != null) {
			if(mBadge == null) {
				mBadge = new BadgeView(mContext, headerViewHolder.adds_container);
			}
			mBadge.setText("" + num);
			mBadge.setTextColor(Color.WHITE);
			mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			int visible = View.INVISIBLE;
			if (num > 0) {
				visible = View.VISIBLE;
			}
			dotVisible = View.INVISIBLE;
			int oldVisible = mBadge.getVisibility();
			if (num > 0) {
				mBadge.show();
			} else {
				mBadge.hide();
			}
			if (oldVisible != visible) {
				notifyDataSetChanged();
			}
		}
	}

	private BadgeView mBadge;

	/**
	 * view holder
	 */
	class FriendsHeaderViewHolder extends RecyclerView.ViewHolder {
		LinearLayout searchEd;
		LinearLayout new_friends;
		TextView	 add_friend;

		View badge;
		ImageView adds_pic;
		RelativeLayout adds_container;
		public FriendsHeaderViewHolder(View itemView) {
			super(itemView);
			searchEd = (LinearLayout) itemView.findViewById(R.id.searchText);
			new_friends =  (LinearLayout) itemView.findViewById(R.id.new_friends);
			add_friend = (TextView) itemView.findViewById(R.id.add_friend);
			searchEd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, SearchFriendActivity.class));
				}
			});
			new_friends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.startActivityForResult(new Intent(mContext, ConfirmFirendListActivity.class), FriendsFragment.REQUESTCODE);
				}
			});
			badge = itemView.findViewById(R.id.badge);
			adds_pic = (ImageView) itemView.findViewById(R.id.adds_pic);
			adds_container = (RelativeLayout) itemView.findViewById(R.id.addspic_container);
			Picasso.with(mContext).load(R.drawable.adds_friends).fit().centerCrop().into(adds_pic);
		}
	}

	/**
	 * Views of one friend row, filled in onBindViewHolder. green_button may be missing from the
	 * layout, and binding checks for that.
	 */
	class FriendsCenterViewHolder extends RecyclerView.ViewHolder {
		public ImageView fimg;
		public TextView fname;
		public TextView gold;
		public RelativeLayout green_button;
		public FriendsCenterViewHolder(View itemView) {
			super(itemView);
			fimg = (ImageView) itemView.findViewById(R.id.friends_item_img);
			fname = (TextView) itemView.findViewById(R.id.friends_item_name);
			gold = (TextView) itemView.findViewById(R.id.friends_item_gold);
			green_button = (RelativeLayout) itemView.findViewById(R.id.green_button);
		}
	}

	/**
	 * System-user row, which adds the button that sends a friend request through sendReq.
	 */
	class FriendsSysUserViewHolder extends FriendsCenterViewHolder {
		public Button sysuser_addbtn;
		public FriendsSysUserViewHolder(View itemView) {
			super(itemView);
			sysuser_addbtn = (Button) itemView.findViewById(R.id.sysuser_addbtn);
		}
	}

	/**
	 * Title row above the system users. It holds no views of its own and is only shown or hidden.
	 */
	class FriendsCenterTitleViewHolder extends RecyclerView.ViewHolder {
		public FriendsCenterTitleViewHolder(View itemView) {
			super(itemView);
		}
	}
}
