/*
 * Shows a RecyclerView list of people who can be added as friends. Each row is a map with keys
 * such as "id", "name", "pic", "price" and "status". onBindViewHolder picks the button state from
 * "status": 1 and 2 disable it, and any other value wires it to sendReq. sendReq posts a friend
 * request and, when the reply's "flag" is true, disables the button and records status 2 in the
 * row through updateList. Tapping a row opens FriendInfoActivity with that row's data and stores
 * its position in clickPosition. Rows come in through setData, addData or clear.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.ui.FriendInfoActivity;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.cordova.CordovaActivity;

public class AddFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater mInflater;

    private List<Map<String,Object>> list = new ArrayList<>();

    /**
     * Overwritten by every onCreateViewHolder call, so it holds the most recently created view
     * holder rather than any particular row.
     */
    public ItemViewHolder holder;
    /**
     * Stays -1 until a row is tapped; after that it holds the position of the last tapped row.
     */
    public int clickPosition = -1;

    public AddFriendAdapter(Context c){
        this.context = c;
        mInflater = LayoutInflater.from(c);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView price;
        ImageView img;
        Button btn;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.add_nickname_text);
            price = (TextView)itemView.findViewById(R.id.add_price_text);
            img = (ImageView)itemView.findViewById(R.id.add_wx_pic);
            btn = (Button)itemView.findViewById(R.id.addbtn);
        }
    }

    public void clear(){
        if(list != null)
            this.list.clear();
        notifyDataSetChanged();
    }

    public void addData(List<Map<String,Object>> data){
        // contains is asked about the incoming list as a single element, so rows are appended in
        // order and individual rows already present are not filtered out.
        if(!this.list.contains(data)){
            this.list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setData(List<Map<String,Object>> data){
        // Keeps the caller's list by reference, so later changes the caller makes to it show up
        // after the next notify; a null list counts as zero items in getItemCount.
        this.list = data;
        notifyDataSetChanged();
    }

    public void sendReq(String fid, final Button btn, int position) {
        Map<String,String> data = new HashMap<>();
        // The current user id comes from the application's shared activity, and the remark text
        // embeds both ids.
        int user_id = BwzApplication.activity.getUserId();
        data.put("user_id",""+user_id);
        data.put("fid",fid);
        data.put("remark",user_id+"请求加"+fid+"为好友");
        Log.e(CordovaActivity.TAG, "sendReq: user_id"+user_id );
        Log.e(CordovaActivity.TAG, "sendReq: fid"+fid );
        // Copied into a final local so the anonymous callback can capture it.
        final int finalPosition = position;
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/sendaddfriend", data, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                T.showShort(context,"发送好友请求失败，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                T.showShort(context,map.get("msg").toString());
                // Boolean.parseBoolean on the text form accepts a boolean true or the string
                // "true" in any case; any other value leaves the button enabled and the row
                // unchanged.
                boolean flag = Boolean.parseBoolean(map.get("flag").toString());
                if(flag){
                    btn.setText("待验证");
                    btn.setEnabled(false);
                    // Only the row map is changed here, with no notify, since the button was
                    // already updated directly; the stored 2 makes later rebinds show the pending
                    // state and getfriendstatus report 2.
                    updateList(finalPosition, 2);
                }
            }
        },true);
    }

    // 更新数据
    public void updateList(int position,int status){
        // Out-of-range positions are ignored; a row without a "status" key gets one.
        if (list!=null && list.size()>position){
            Map<String,Object> map = list.get(position);
            if (map != null){
                map.put("status",status);
            }
        }
    }

    /**
     * Reads the row's "status" when the row is tapped rather than when it was bound, so a change
     * made after binding (for example 2 after a successful request) is what gets passed on; a
     * missing key gives 0.
     */
    private int getfriendstatus(int position){
        int status = 0;
        if (list!=null ) {
            Map<String, Object> map = list.get(position);
            if (map != null) {
                if (map.containsKey("status")) {
                    status = Integer.parseInt(map.get("status").toString());
                }
            }
        }
        return status;
    }

    @Override
    public int getItemCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // The bind-time position is captured by both click listeners below and reused when they
        // fire.
        final Map<String,Object> map = list.get(position);
        if(map != null){
            // String concatenation turns a missing name into the text "null", so the check below
            // looks at the map's value itself.
            String friendName = ""+map.get("name");
            final String fid = map.get("id").toString();
            if (map.get("name") == null || TextUtils.isEmpty(friendName)) {
                friendName = "无名";
            }
            itemHolder.name.setText(friendName);

            final String fpic = "" + map.get("pic");
            // Any picture value not starting with "http", including the text "null" produced by a
            // missing key, falls back to the default head drawable.
            if(TextUtils.isEmpty(fpic) || !fpic.startsWith("http")){
                Picasso.with(context).load(R.drawable.default_head).fit().centerCrop().into(itemHolder.img);
            }else{
                Picasso.with(context).load(fpic).fit().centerCrop().into(itemHolder.img);
            }
            // The price text is set only when a price exists; otherwise it is emptied, so a
            // recycled view does not keep a previous row's price.
            if(map.get("price") != null)
                itemHolder.price.setText("累计金币： "+map.get("price") + "金币");
            else
                itemHolder.price.setText("");
            int status = 0;
            if (map.containsKey("status")) {
                status = Integer.parseInt(map.get("status").toString());
            }
            if(status == 1){
                itemHolder.btn.setText("已添加");
                itemHolder.btn.setEnabled(false);
            } else if(status == 2){
                itemHolder.btn.setText("待验证");
                itemHolder.btn.setEnabled(false);
            }
            else{
                // Re-enabled explicitly because a recycled view may have been disabled while
                // showing a status 1 or 2 row.
                itemHolder.btn.setEnabled(true);
                itemHolder.btn.setText("加好友");
                itemHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendReq(fid, itemHolder.btn,position);
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("id",fid);
                    // Concatenation passes the text "null" when the name is missing, unlike the
                    // fallback name shown in the row.
                    intent.putExtra("name", ""+ map.get("name"));
                    intent.putExtra("pic", fpic);
                    int status = getfriendstatus(position);
                    intent.putExtra("status",status);
                    intent.putExtra("position",position);
                    Log.e("NearbyActivity", "onClick: "+position );
                    clickPosition = position;
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new view holder replaces the one stored in the public holder field.
        holder = new ItemViewHolder(mInflater.inflate(R.layout.add_friend_list_item,parent,false));
        return holder;
    }

}
