/*
 * Shows the details of one red envelope, found by the pid extra: a header with sender, amount and
 * summary, a list of who received how much, and sometimes a footer notice. The isget and ismin
 * extras decide which header parts show and whether the footer is added. initView builds the views
 * and the adapter before initData posts to receive_info. The reply fills the header, replaces
 * detailList and refreshes the adapter. Back navigation also closes RedDetailActivity through its
 * static reference.
 */
package com.renbelia.newsapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

/**
 * 发出红包界面
 */
public class RedGiveActivity extends Activity implements View.OnClickListener{

    //发送方头像、名字
    private String sendAvatar;
    private String sendName;
    private ImageView ivBack;
    private XRecyclerView mRecyclerView;
    private RedGiveAdapter mAdapter;
    /**
     * Identifies the envelope and is sent as pid to receive_info.
     */
    private String pid;

    //请求服务器的数据
    private List<RedDetailBean.DataBean> detailList = new ArrayList<>();
    //头布局和脚布局
    private View viewHeader;
    private View viewFooter;
    private CircleImageView circleHead;
    private TextView tvName;
    private TextView tvMoney;
    private TextView tvInfo;
    private TextView tvCheck;
    private LinearLayout llPrice;
    private TextView tvNotice;
    private RedDetailBean redDetailBean;
    //判断是否显示金额和收益提示
    private boolean isGet;
    private boolean isMin;

    /**
     * Static reference to the latest instance, set in onCreate after initData has started and
     * cleared when that instance is destroyed.
     */
    public static RedGiveActivity redGiveActivity = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_red_detail);
        initView();
        initData();
        redGiveActivity = this;

    }

    private void initView() {
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        isGet = intent.getBooleanExtra("isget", true);
        sendAvatar = intent.getStringExtra("send_avatar");
        isMin = intent.getBooleanExtra("ismin", false);
        sendName = intent.getStringExtra("send_name");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recycler_list);
        viewHeader = getLayoutInflater().inflate(R.layout.header_red_detail, null);
        circleHead = (CircleImageView) viewHeader.findViewById(R.id.circle_image);
        tvName = (TextView) viewHeader.findViewById(R.id.tv_name);
        tvMoney = (TextView) viewHeader.findViewById(R.id.tv_money);
        tvInfo = (TextView) viewHeader.findViewById(R.id.tv_info);
        llPrice = (LinearLayout)viewHeader.findViewById(R.id.ll_price);
        tvCheck = (TextView)viewHeader.findViewById(R.id.tv_check);

        if(isGet){
            tvCheck.setText("已存入您的金币余额");
            tvCheck.setOnClickListener(this);
        }else{
            //隐藏金额
            llPrice.setVisibility(View.GONE);
            //隐藏收益查看
            tvCheck.setVisibility(View.GONE);
        }
        viewFooter = getLayoutInflater().inflate(R.layout.footer_red_detail,null);
        tvNotice = (TextView) viewFooter.findViewById(R.id.tv_notice);
        tvNotice.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addHeaderView(viewHeader);
        mRecyclerView.setAdapter(mAdapter = new RedGiveAdapter());
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        // The footer is added in every case except isGet true with isMin false.
        if(isGet && isMin){
            // addFooterView ignores its argument and only hands viewFooter to the adapter.
            addFooterView(mRecyclerView);
        }else if(!isGet){
            addFooterView(mRecyclerView);
        }
    }

    private void initData() {
        //网络请求

        Map<String,String> param = new HashMap<String, String>();
        param.put("user_id", BwzApplication.activity.getUserId()+"");
        param.put("pid",pid);
        Log.i("FXT","红包参数"+param);
        String url = BwzApplication.API_SERVER+"/api/package/receive_info";
        HttpUtil.post(url, param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                T.showShort(RedGiveActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("发出红包详情：",response);
                // On failure onError only shows a message, so the header keeps its layout defaults
                // and the list stays empty; so does a reply that parses to null.
                redDetailBean = JSON.parseObject(response,RedDetailBean.class);
                if(redDetailBean==null){
                    return;
                }
                detailList = redDetailBean.getData();
                if(redDetailBean.getPic()!=null&&!redDetailBean.getPic().isEmpty()){
                    Picasso.with(RedGiveActivity.this).load(redDetailBean.getPic()).fit().centerCrop().into(circleHead);
                }
                tvName.setText(isGet?redDetailBean.getName()+"的红包":"您发出的红包");
                // With isMin the notice is generic; otherwise it includes info.lastTime, the time
                // the worst-luck envelope was grabbed.
                tvNotice.setText(isMin?"由于您抢到的红包手气最差，根据规则\n系统自动帮您发出一个红包，点此查看详情":"您于" + redDetailBean.getInfo().getLastTime()+ "抢到的红包手气最差\n根据规则系统自动帮您发出此包，点此查看详情");
                String getPrice = redDetailBean.getInfo().getGetPrice();
                if(getPrice!=null) {
                    tvMoney.setText(getPrice);
                }

                // A nonzero ms gives the finished summary "N个红包共P元，T被抢光". Zero gives progress
                // instead; for example, 3 of 5 received and 40 of 100 gold gives
                // "已领取3/5，共40/100金币".
                if(redDetailBean.getInfo().getMs()!=0){
                    tvInfo.setText(String.valueOf(redDetailBean.getPkg().getNum()) + "个红包" +
                            "共" + (String.valueOf(redDetailBean.getPkg().getPrice()) + "元，") +
                            redDetailBean.getInfo().getTime() + "被抢光");
                }else{
                    tvInfo.setText("已领取"+String.valueOf(redDetailBean.getInfo().getReceivedNum()) + "/" + String.valueOf(redDetailBean.getPkg().getNum()) +
                            "，共" + redDetailBean.getInfo().getReceivedGold() +"/" + redDetailBean.getPkg().getPrice() +"金币");
                }
                // Needed because detailList was replaced by a new list reference, which the
                // adapter reads on each bind.
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    private void addFooterView(XRecyclerView mRecyclerView) {
        mAdapter.setFooterView(viewFooter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(redGiveActivity==this){
            redGiveActivity = null;
        }
    }

    /**
     * super already finishes this screen; the extra step also closes RedDetailActivity if its
     * static reference is set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if(RedDetailActivity.redDetailActivity!=null){
            RedDetailActivity.redDetailActivity.finish();
        }
    }

    /**
     * Rows are the detailList entries followed by an optional footer at the last position. The
     * header is added through XRecyclerView, not through this adapter.
     */
    private class RedGiveAdapter extends RecyclerView.Adapter{
        private View mFooterView;
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_NORMAL = 2;

        public View getFooterView() {
            return mFooterView;
        }

        public void setFooterView(View footerView) {
            mFooterView = footerView;
            // getItemCount already counts the new footer, so the last index is the footer's index;
            // with an empty list it is 0.
            notifyItemInserted(getItemCount()-1);
        }

        @Override
        public int getItemViewType(int position) {
            // Without a footer every position is a normal row.
            if (mFooterView != null && position == getItemCount()-1){
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same footer View instance backs every footer holder.
            if(mFooterView!=null&&viewType==TYPE_FOOTER){
                return new RedGiveViewHolder(mFooterView);
            }
            View inflate = View.inflate(parent.getContext(), R.layout.item_red_detail, null);
            return new RedGiveViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_NORMAL) {
                if(holder instanceof RedGiveViewHolder){
                    // Positions map straight into detailList because the footer always comes after
                    // every entry.
                    RedDetailBean.DataBean dataItem = detailList.get(position);
                    ((RedGiveViewHolder)holder).bindData(dataItem);
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, 4 entries plus a footer give 5, and a null list gives 0 even with a
            // footer.
            return detailList != null ? (mFooterView != null ? detailList.size()+1 :detailList.size()) : 0;
        }


        class RedGiveViewHolder extends RecyclerView.ViewHolder{

            private CircleImageView circleImageView;
            private TextView tvWorst;
            private TextView tvName;
            private TextView tvTime;
            private TextView tvNum;

            public RedGiveViewHolder(View itemView) {
                super(itemView);
                // A footer holder keeps its fields null, which is why onBindViewHolder calls
                // bindData only for TYPE_NORMAL rows.
                if(itemView==mFooterView){
                    return;
                }
                tvWorst = (TextView) itemView.findViewById(R.id.tv_worst);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvNum = (TextView) itemView.findViewById(R.id.tv_num);
                circleImageView = (CircleImageView) itemView.findViewById(R.id.iv_red);

            }

            public void bindData(RedDetailBean.DataBean dataItem) {
                // An ismin of 1 marks the worst-luck receiver by showing tvWorst; others hide it.
                tvWorst.setVisibility(dataItem.getIsmin()==1?View.VISIBLE:View.GONE);
                tvName.setText(dataItem.getName());
                tvTime.setText(dataItem.getCreateTimeStr());
                tvNum.setText(dataItem.getPrice()+"金币");
                Picasso.with(getBaseContext()).load(dataItem.getPic()).fit().centerCrop().into(circleImageView);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The back icon closes this screen and, if its static reference is set,
            // RedDetailActivity too.
            case R.id.iv_back:
                finish();
                if(RedDetailActivity.redDetailActivity!=null){
                    RedDetailActivity.redDetailActivity.finish();
                }
                break;
            case R.id.tv_notice:
                // Opens RedDetailActivity for the previous envelope with isget and ismin both
                // true, and only once the reply has come with lastPid present.
                if(redDetailBean!=null&&redDetailBean.getInfo().getLastPid()!=null){
                    Intent intent = new Intent(RedGiveActivity.this,RedDetailActivity.class);
                    intent.putExtra("pid",redDetailBean.getInfo().getLastPid());
                    intent.putExtra("isget",true);
                    intent.putExtra("ismin",true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_check:
                // Opens the income details page in InviteActivity.
                InviteActivity.show(RedGiveActivity.this, getString(R.string.income_details_url));
                break;
        }
    }
}
