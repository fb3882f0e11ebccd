/*
 * Shows a paged list of RecordItem rows in a RecyclerView, with an optional footer row after the
 * last item. Callers push each page through update, which either replaces or extends the list and
 * decides from the page size whether the footer stays. The isGet flag, set through setTypeItem,
 * picks the row layout when holders are created and the activity a tap opens. The adapter is
 * itself the click listener for every item view, and it finds the tapped row through the
 * RecyclerView it stores when it is attached.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.RedRecordBean;
import com.renbelia.newsapp.ui.RedDetailActivity;
import com.renbelia.newsapp.ui.RedGiveActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    // 数据源
    private List<RedRecordBean.RecordItem> data = new ArrayList<>();

    // 父布局
    private RecyclerView mRecyclerView;

    // 是否显示底部，若没有更多显示已无更多
    private boolean mShowFooter = true;

    private static final int TYPE_ITEM = 0;

    private static final int TYPE_FOOTER = 1;

    private setItemListener listener;
    private Context mContext;
    /**
     * Read only when item views are inflated and when a row is clicked, so it should be set before
     * rows are created; holders made earlier keep the layout they were built with.
     */
    boolean isGet;

    public RecordAdapter(Context context,setItemListener listener){
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * The footer flag follows only the page passed in: a page of 10 keeps the footer, and a page
     * of 7 or a null page hides it. With isReset the old rows are dropped first; otherwise the
     * page is appended.
     */
    public void update(List<RedRecordBean.RecordItem> datas, boolean isReset){
        isShowFooter(true);
        if (datas == null)
            datas = new ArrayList<>();
        // 不足一页时不再显示底部
        if (datas == null || datas.size() < 10){
            isShowFooter(false);
        }
        if (isReset) {
            data.clear();
        }
        data.addAll(datas);
        notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        // The footer is the last position: with 10 items and the footer shown, the count is 11 and
        // position 10 is the footer.
        if(mShowFooter&&position+1 == getItemCount())
        {
            return TYPE_FOOTER;
        }else
        {
            return TYPE_ITEM;
        }
    }
    public void setTypeItem(boolean isGet){
        this.isGet = isGet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // The layout is inflated without a parent, and isGet decides which of the two item
            // layouts is used.
            View v = View.inflate(parent.getContext(), isGet?R.layout.item_red_record_get:R.layout.item_red_record_give, null);
            holder = new RecordViewHolder(v);
            if (v != null){
                // Every item view shares this adapter as its click handler, so the click logic
                // lives in onClick below rather than in the holder.
                v.setOnClickListener(this);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer,null);
            // Inflating with a null root leaves the view without layout params, so a full-width,
            // wrap-height set is applied here.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so binding never indexes data at the footer position, which
        // lies one past the last item.
        if(holder instanceof RecordViewHolder)
        {
            // 正常展示item的逻辑代码...
            ((RecordViewHolder) holder).bindData(data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 25 items with the footer shown give 26; with the footer hidden they give 25.
        int count = mShowFooter ? 1 : 0;
        if(data!=null)
            count+=data.size();
        return count;
    }

    public void isShowFooter(boolean showFooter) {
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }


    public class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tvWorst,tvTime,tvName,tvNum;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tvWorst = (TextView)itemView.findViewById(R.id.tv_worst);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvNum = (TextView)itemView.findViewById(R.id.tv_num);
        }

        public void bindData(RedRecordBean.RecordItem item){
            // Holders are recycled, so the marker is hidden first and shown only when getIsmin is
            // 1; otherwise a reused view could keep it visible.
            tvWorst.setVisibility(View.GONE);
            if (item.getIsmin() == 1){
                tvWorst.setVisibility(View.VISIBLE);
            }
            tvName.setText(item.getName());
            tvTime.setText(item.getCreateTimeStr());
            tvNum.setText(item.getPrice());
        }

        @Override
        public void onClick(View view) {
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view){
            super(view);
        }
    }

    public interface setItemListener{

        void onItemListener(int position);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the RecyclerView, not the holder, because this handler is shared
        // by all item views.
        int position = mRecyclerView.getChildAdapterPosition(v);
        Intent intent = new Intent(mContext, isGet ? RedDetailActivity.class : RedGiveActivity.class);
        // In get mode the item's pid is sent as "pid"; otherwise its id is sent under the same
        // key.
        intent.putExtra("pid",isGet? String.valueOf(data.get(position).getPid()):String.valueOf(data.get(position).getId()));
        intent.putExtra("isget",isGet);
        intent.putExtra("send_name",data.get(position).getName());
        intent.putExtra("send_avatar",data.get(position).getPic());
        // The integer flag is sent as a boolean, true only when getIsmin is 1.
        intent.putExtra("ismin",data.get(position).getIsmin()==1);
        mContext.startActivity(intent);
    }
}
