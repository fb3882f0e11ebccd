/*
 * Shows the logged-in user's friend list in a paged RecyclerView with pull-to-refresh, plus a
 * title-bar popup menu that opens the invite, add-friend and nearby screens. Pages come from
 * loadData, which posts the user id and the page counter and then replaces or appends the
 * adapter's data. The fields page, noData and mIsRefreshing are shared by the scroll listener, the
 * refresh listener, checkLogin, onActivityResult and the request callbacks. A separate request in
 * initAddNum fetches a count for the adapter's header dot. That request is repeated on refresh, on
 * a successful login check and on every onResume.
 */
package com.renbelia.newsapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.adapter.FriendsListAdapter;
import com.renbelia.newsapp.components.CommonDialog;
import com.renbelia.newsapp.data.Friend;
import com.renbelia.newsapp.data.PopupWindowItem;
import com.renbelia.newsapp.ui.AddFirendListActivity;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.ui.NearbyActivity;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.view.EndlessRecyclerOnScrollListener;
import com.renbelia.newsapp.view.ListItemDecoration;
import com.renbelia.newsapp.view.TitlePopup;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 朋友Fragment
 */

public class FriendsFragment extends Fragment {

    private static final String TAG = "FriendsFragment";

    /**
     * Checked in onActivityResult; a result with this code and a "status" extra either reloads the
     * list or refreshes one item.
     */
    public static final int REQUESTCODE = 5444;

    private FriendsListAdapter friendsListAdapter;

    private RecyclerView friendsListView;

    private LinearLayoutManager listViewlayout;

    /**
     * Zero-based page index sent to the server. Value 0 means a reload from scratch: loadData then
     * clears the adapter and noData. The load-more path increments it before each further request.
     */
    private int page = 0;

    private TitlePopup titlePopup;

    private RelativeLayout loadingLayout;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Set from each reply: it is true when "flist" is missing or empty. While it is true and page
     * is above 0, loadData returns without sending a request. Only a reload from page 0 clears it.
     */
    private boolean noData = false; //没有新数据

    /**
     * True from the start of a pull-to-refresh until its request ends or is skipped. While it is
     * true, the list's touch listener consumes every touch.
     */
    private boolean mIsRefreshing = false; //是否正在刷新

    private static int SYSTEM_ALERT_WINDOW_CODE = 2001;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.friends_fragment, null);
        // The popup wraps its content; initMenu adds its entries after the views below are found.
        titlePopup = new TitlePopup(getActivity(), WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.tooltitle_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titlePopup.show(view);
            }
        });
        friendsListView = (RecyclerView) view.findViewById(R.id.friends_lv);
        listViewlayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        friendsListView.setLayoutManager(listViewlayout);
        friendsListView.addItemDecoration(new ListItemDecoration(getActivity(), 0));
        friendsListAdapter = new FriendsListAdapter(getActivity(), this);
        friendsListView.setAdapter(friendsListAdapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        // These calls must stay after the view lookups: initMenu uses titlePopup, initEvent uses
        // listViewlayout and refreshLayout, and loadData uses loadingLayout and the adapter.
        initMenu();
        initAddNum();
        initEvent();
        loadData();
        return view;

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // onLoadMore posts its work with a 100 ms delay. The page increment and the request
        // therefore run on a later message, outside the scroll callback.
        EndlessRecyclerOnScrollListener onScrollistener = new EndlessRecyclerOnScrollListener(listViewlayout) {
            @Override
            public void onLoadMore(int currentPage) {
                friendsListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page grows before loadData, so the request asks for the next page. If
                        // noData is already set, loadData returns early and nothing is fetched.
                        page++;
                        loadData();
                    }
                }, 100);
            }
        };

        friendsListView.setOnScrollListener(onScrollistener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the scroll listener's own paging state alongside page returning to 0. The
                // two then count pages again from the same start.
                onScrollistener.setDefault();
                refreshLayout.setRefreshing(true);
                page = 0;
                mIsRefreshing = true;
                loadData();
                initAddNum();
            }
        });
        friendsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so the list can't be scrolled or tapped
                // during a pull-to-refresh. When false, touches reach the RecyclerView normally.
                return mIsRefreshing;
            }
        });
    }

    /**
     * 检测登陆
     */
    public boolean checkLogin() {
        int userId = BwzApplication.activity.getUserId();
        // A user id of 0 means no login, the same test loadData uses. In that case a dialog is
        // shown and false is returned. Otherwise the list reloads from page 0, the header count is
        // fetched again, and true is returned.
        if (userId == 0) {
            CommonDialog dialog = CommonDialog.show(getActivity(), "登录提示", "本功能需要您登录后才能愉快玩耍，是否立即登录？",
                    "立即登录", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The positive button switches the host activity to tab 3 and then
                            // closes the dialog.
                            BwzApplication.activity.setTab(3);
                            dialogInterface.dismiss();
                        }
                    }, null);
            // With cancelable off, back presses and outside touches don't close the dialog; only
            // its buttons do.
            dialog.setCancelable(false);

            return false;
        } else {
            page = 0;
            loadData();
            initAddNum();
            return true;
        }

    }

    /**
     * Posts the user id and reads "num" from the JSON reply into the adapter's header dot. Network
     * errors are only logged, and a reply without "num" changes nothing.
     */
    private void initAddNum() {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", "" + BwzApplication.activity.getUserId());
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/addmyfriendnum", param,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "" + e);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                        });
                        if (map != null && !map.isEmpty() && map.containsKey("num")) {
                            // The value may arrive as a JSON number or a string. Going through
                            // toString covers both: 3 or "3" gives setHeaderDot(3).
                            int num = Integer.parseInt(map.get("num").toString());
                            if (friendsListAdapter != null) {
                                friendsListAdapter.setHeaderDot(num);
                            }
                        }
                    }
                }, true
        );
    }

    private void initMenu() {
        titlePopup.addAction(new PopupWindowItem(getActivity(), "邀请好友", R.drawable.invite));
        titlePopup.addAction(new PopupWindowItem(getActivity(), "添加好友", R.drawable.add_friends));
        titlePopup.addAction(new PopupWindowItem(getActivity(), "附近的人", R.drawable.nearby_friends));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(PopupWindowItem item, int position) {
                // Positions follow the order of the addAction calls above: 0 is invite, 1 is add
                // friend and 2 is nearby. Each tap matches only one branch.
                if (position == 0) {
                    InviteActivity.show(getActivity(), getActivity().getString(R.string.ignve_server_url));
                }
                if (position == 1) {
                    Intent it = new Intent(getActivity(), AddFirendListActivity.class);
                    startActivity(it);
                }
                if (position == 2) {
                    // getActivity() is null when the fragment is detached; in that case nothing is
                    // started.
                    Context context = getActivity();
                    if (context != null) {
                        Intent it = new Intent(context, NearbyActivity.class);
                        startActivity(it);
                    }
                }
            }

        });
    }

    /**
     * 加载列表
     */
    private void loadData() {
        // Page 0 starts a fresh load: it shows the loading view, clears noData and empties the
        // adapter. As a result, the noData check below only stops later pages.
        if (page == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            noData = false;
            friendsListAdapter.clear();
        }
        if (noData) {
            return;
        }
        int userId = BwzApplication.activity.getUserId();
        // With no logged-in user no request is sent, so the loading state set above ends here.
        if (userId == 0) {
            refreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            mIsRefreshing = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("page", "" + page);
        // Captures the page this request was sent for, so the callback can compare it with the
        // current page.
        final int askedPage = page;
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/friend_home_data", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "网络异常");
                // On a network error all three loading indicators are cleared, so touches reach
                // the list again. page keeps its current value.
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                mIsRefreshing = false;
            }

            @Override
            public void onResponse(String response, int id) {
                // A reply for a page asked before a reload from page 0 is stale.
                if (askedPage != page) {
                    return;
                }
                Map<String, ArrayList<Friend>> result = JSON.parseObject(response, new TypeReference<Map<String, ArrayList<Friend>>>() {
                });
                ArrayList<Friend> fList = result.get("flist");
                ArrayList<Friend> sysList = result.get("slist");
                // Only the friend list decides whether paging ends; an empty "slist" has no
                // effect. Example: page 2 returns an empty "flist", noData becomes true, and the
                // next load-more returns before sending a request.
                noData = fList == null || fList.isEmpty();
                // Page 0 replaces the adapter's content; any later page is appended to it.
                if (page == 0) {
                    friendsListAdapter.setData(fList, sysList);
                } else {
                    friendsListAdapter.addData(fList, sysList);
                }
                refreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                mIsRefreshing = false;
            }
        }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            // "refresh" reloads from page 0. "refreshItem" passes "listIndex" to the adapter, or
            // -1 when that extra is absent.
            if (data != null && data.hasExtra("status")) {
                String status = data.getStringExtra("status");
                if ("refresh".equals(status)) {
                    page = 0;
                    loadData();
                }
                if ("refreshItem".equals(status)) {
                    friendsListAdapter.refreshItem(data.getIntExtra("listIndex", -1));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the header count again each time the fragment resumes, for example after
        // returning from another screen.
        initAddNum();
    }
}
