/*
 * Shows the details of one red packet identified by the "pid" extra: a header with picture, title,
 * amount and a progress summary, a list of recipients with their amounts, and an optional footer
 * notice. initView reads the intent extras, builds the header and footer views, and sets up the
 * XRecyclerView with the header and a RedDetailAdapter. initData then posts the user id and pid to
 * the receive_info endpoint and fills the header views and detailList from the parsed
 * RedDetailBean. The static redDetailActivity field exposes the running instance to other code.
 * Leaving this screen also finishes RedGiveActivity's static instance when one exists.
 */
package com.renbelia.newsapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.RedDetailBean;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.view.CircleImageView;
import com.renbelia.newsapp.view.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RedDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Starts empty, so the adapter reports no rows (or only the footer) until the response
     * replaces it with the bean's data list.
     */
    private List<RedDetailBean.DataBean> detailList = new ArrayList<>();
    private String pid;
    /**
     * From the "isget" extra, defaulting to true; it decides whether the header shows the received
     * amount and the balance link, and whether the title names the sender.
     */
    private boolean isGet;
    /**
     * From the "ismin" extra, defaulting to false; it chooses the footer notice text and, together
     * with isGet, whether a footer is shown.
     */
    private boolean isMin;
    private RedDetailBean redDetailBean;
    private XRecyclerView mRecyclerView;
    private RedDetailAdapter mAdapter;
    private View viewHeader; // 头部View
    private View viewFooter;// 尾部View
    private String sendAvatar, sendName;
    private ImageView ivBack;// 返回
    private CircleImageView circleHead;// 发红包人头像
    private TextView tvName;//名称
    private TextView tvMoney;//金额
    private TextView tvInfo;// 详细信息
    private TextView tvCheck;//查看金币余额
    private LinearLayout llPrice;
    private TextView tvNotice;// 底部公告字样
    /**
     * Set to this instance at the end of onCreate so other code can reach the running screen, and
     * cleared when that instance is destroyed.
     */
    public static RedDetailActivity redDetailActivity = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_detail);

        initView();
        initData();

        redDetailActivity = this;
    }

    private void initView() {
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        isGet = intent.getBooleanExtra("isget", true);
        sendAvatar = intent.getStringExtra("send_avatar");
        isMin = intent.getBooleanExtra("ismin", false);
        sendName = intent.getStringExtra("send_name");

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_list);

        // Inflated without a parent because XRecyclerView adds it itself through addHeaderView
        // below; it is not one of the adapter's rows.
        viewHeader = getLayoutInflater().from(this).inflate(R.layout.header_red_detail, null);
        circleHead = viewHeader.findViewById(R.id.circle_image);
        tvName = viewHeader.findViewById(R.id.tv_name);
        tvMoney = viewHeader.findViewById(R.id.tv_money);
        tvInfo = viewHeader.findViewById(R.id.tv_info);
        llPrice = viewHeader.findViewById(R.id.ll_price);
        tvCheck = viewHeader.findViewById(R.id.tv_check);
        // When isGet is false, both the price row and the balance link are hidden, so tvCheck only
        // gets a click listener in the received case.
        if (isGet) {
            tvCheck.setText("已存入您的金币余额");
            tvCheck.setOnClickListener(this);
        } else {
            llPrice.setVisibility(View.GONE);
            tvCheck.setVisibility(View.GONE);
        }

        viewFooter = getLayoutInflater().from(this).inflate(R.layout.footer_red_detail, null);
        tvNotice = viewFooter.findViewById(R.id.tv_notice);
        tvNotice.setOnClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addHeaderView(viewHeader);
        mRecyclerView.setAdapter(mAdapter = new RedDetailAdapter());
        // Pull-to-refresh and load-more are off because the whole list comes from a single request
        // in initData.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        // Footer is added for isGet with isMin, or for any not-received packet, so the only case
        // without a footer is isGet true with isMin false.
        if (isGet && isMin) {
            addFooterView(mRecyclerView);
        } else if (!isGet) {
            addFooterView(mRecyclerView);
        }
    }

    private void initData() {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", "" + BwzApplication.activity.getUserId());
        param.put("pid", pid);
        String url = BwzApplication.API_SERVER + "/api/package/receive_info";
        HttpUtil.post(url, param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                T.showShort(RedDetailActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("收到红包详情：", response);
                // Replacing detailList is what changes the adapter's item count;
                // notifyDataSetChanged at the end of this method redraws the rows against the new
                // list.
                redDetailBean = JSON.parseObject(response, RedDetailBean.class);
                if (redDetailBean == null) {
                    return;
                }
                detailList = redDetailBean.getData();

                // The header picture is loaded only for a non-empty URL; otherwise the image view
                // keeps whatever its layout shows.
                if (redDetailBean.getPic() != null && !redDetailBean.getPic().isEmpty() )
                    Picasso.with(RedDetailActivity.this).load(redDetailBean.getPic()).fit().centerCrop().into(circleHead);
                tvName.setText(isGet ? redDetailBean.getName() + "的红包" : "您发出的红包");
                // The not-isMin text embeds info's lastTime, so that branch reads getInfo() while
                // the isMin branch does not.
                tvNotice.setText(isMin ? "由于您抢到的红包手气最差，根据规则" +
                        "\n系统自动帮您发出一个红包，点此查看详情" : "您于" + redDetailBean.getInfo().getLastTime() + "抢到的红包手气最差" +
                        "\n根据规则系统自动帮您发出此包，点此查看详情");
                String getPrice = redDetailBean.getInfo().getGetPrice();
                // A null amount leaves tvMoney's existing text unchanged.
                if (getPrice != null)
                    tvMoney.setText(getPrice);

                // When info's ms is 0 the header shows progress, e.g. receivedNum 3, num 5,
                // receivedGold 30 and price 100 give "已领取3/5，共30/100金币"; any other value shows the
                // total count, price and time instead.
                if (redDetailBean.getInfo().getMs() == 0) {
                    tvInfo.setText("已领取" + redDetailBean.getInfo().getReceivedNum() + "/" + redDetailBean.getPkg()
                            .getNum() + "，共" + redDetailBean.getInfo().getReceivedGold()
                            + "/" + redDetailBean.getPkg().getPrice() + "金币");
                } else {
                    tvInfo.setText(redDetailBean.getPkg().getNum() + "个红包共" + redDetailBean.getPkg().getPrice() + "元，" +
                            redDetailBean.getInfo().getTime() + "被抢光");
                }

                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The footer is placed on the adapter rather than on XRecyclerView, so it becomes the
     * adapter's last row and is counted by getItemCount.
     */
    private void addFooterView(XRecyclerView view) {
        mAdapter.setFooterView(viewFooter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back also finishes the static RedGiveActivity instance if present, so both screens
            // close together.
            case R.id.iv_back:
                finish();
                if (RedGiveActivity.redGiveActivity != null) {
                    RedGiveActivity.redGiveActivity.finish();
                }
                break;
            case R.id.tv_notice:
                // Opens RedGiveActivity for the packet in info's lastPid, passing isget and ismin
                // as false; nothing happens before the reply or when lastPid is null.
                if (redDetailBean != null && redDetailBean.getInfo().getLastPid() != null) {
                    Intent intent = new Intent(RedDetailActivity.this, RedGiveActivity.class);
                    intent.putExtra("pid", redDetailBean.getInfo().getLastPid());
                    intent.putExtra("isget", false);
                    intent.putExtra("ismin", false);
                    startActivity(intent);
                }
                break;
            case R.id.tv_check:
                // Reachable only when isGet is true, since that is the only case where tv_check
                // gets this listener.
                InviteActivity.show(this, getString(R.string.income_details_url));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redDetailActivity == this) {
            redDetailActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (RedGiveActivity.redGiveActivity != null) {
            RedGiveActivity.redGiveActivity.finish();
        }
    }

    /**
     * Rows map one-to-one onto detailList by position, plus one trailing footer row whenever
     * mFooterView is set.
     */
    private class RedDetailAdapter extends RecyclerView.Adapter {

        public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
        public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer

        private View mFooterView;

        public View getFooterView() {
            return mFooterView;
        }

        public void setFooterView(View footerView) {
            mFooterView = footerView;
            // Notifies at getItemCount() - 1, which, once the footer is set, is the footer's own
            // index, e.g. 0 with an empty list or 4 with four entries.
            notifyItemInserted(getItemCount() - 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position becomes the footer type, and only when a footer exists; all
            // other rows are normal.
            if (mFooterView == null) {
                return TYPE_NORMAL;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every footer holder wraps the same single footer view instance rather than inflating
            // a new one.
            if (mFooterView != null && viewType == TYPE_FOOTER) {
                return new RedDetailViewHolder(mFooterView);
            }

            View inflate = View.inflate(parent.getContext(), R.layout.item_red_detail, null);
            return new RedDetailViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //只有普通条目才绑定数据，Footer不绑定
            if (getItemViewType(position) == TYPE_NORMAL) {
                if (holder instanceof RedDetailViewHolder) {
                    RedDetailViewHolder viewHolder = (RedDetailViewHolder) holder;
                    viewHolder.bindData(detailList.get(position));
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, and the footer is dropped too in that case.
            if (detailList == null) {
                return 0;
            } else {
                if (mFooterView != null) {
                    return detailList.size() + 1;
                }
                return detailList.size();
            }
        }

        class RedDetailViewHolder extends RecyclerView.ViewHolder {
            private TextView tvWorst, tvTime, tvName, tvNum;
            private CircleImageView circleImageView;

            public RedDetailViewHolder(View itemView) {
                super(itemView);
                // A footer holder skips the lookups and leaves its fields null; onBindViewHolder's
                // type check keeps bindData from being called on it.
                if (itemView == mFooterView) {
                    return;
                }
                tvWorst = itemView.findViewById(R.id.tv_worst);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvName = itemView.findViewById(R.id.tv_name);
                tvNum = itemView.findViewById(R.id.tv_num);
                circleImageView = itemView.findViewById(R.id.iv_red);
            }

            public void bindData(RedDetailBean.DataBean dataItem) {
                // The marker is shown when the entry's ismin equals 1, and hidden otherwise.
                tvWorst.setVisibility(dataItem.getIsmin() == 1 ? View.VISIBLE : View.GONE);
                tvName.setText(dataItem.getName());
                tvTime.setText(dataItem.getCreateTimeStr());
                tvNum.setText(dataItem.getPrice() + "金币");
                // Each recipient's picture is loaded through the activity's base context and
                // scaled to fill the circle image.
                Picasso.with(getBaseContext()).load(dataItem.getPic()).fit().centerCrop().into(circleImageView);
            }
        }
    }
}
