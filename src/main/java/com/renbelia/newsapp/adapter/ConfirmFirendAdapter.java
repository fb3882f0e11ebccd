/*
 * Lists incoming friend requests and lets the user accept them. Each row map needs "id" and an
 * integer "status", and may have "name" and "pic". Status 1 shows an enabled accept button, 2 a
 * disabled refused label, and 3 a disabled added label. Accepting disables the button, calls
 * sendReq and marks the row 3. A reply to sendReq shows its "msg" and calls the registered
 * ConfirmFirendListener with the user id and "refresh", while a failed request sets the row back
 * to 1 and rebinds. Rows arrive through appendData and can be read back through getData.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ConfirmFirendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater mInflater;

    private List<Map<String,Object>> list = new ArrayList<>();
    private ConfirmFirendListener addListener;
    private String status;

    public ConfirmFirendAdapter(Context c){
        this.context = c;
        mInflater = LayoutInflater.from(c);
    }
    class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        ImageView img;
        Button btn;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.confirm_nickname_text);
            img = (ImageView)itemView.findViewById(R.id.confirm_wx_pic);
            btn = (Button)itemView.findViewById(R.id.confirmBtn);
        }
    }

    public void clear(){
        if(list != null)
            this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * The check compares the incoming list as a whole against existing rows, and a notify happens
     * only on the branch that appends.
     */
    public void appendData(List<Map<String,Object>> data){
        if(!this.list.contains(data)){
            this.list.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so edits made by the caller change what the adapter shows once it is
     * notified.
     */
    public List<Map<String,Object>> getData(){
        return this.list;
    }

    /**
     * The row map is passed in so a failure can reset that same row's status without looking it up
     * by position.
     */
    public void sendReq(String fid, final Map<String,Object> row) {
        Map<String,String> data = new HashMap<>();
        int user_id = BwzApplication.activity.getUserId();
        data.put("user_id",""+user_id);
        data.put("fid",fid);
        HttpUtil.post(BwzApplication.API_SERVER + "/api/friend/addfriend", data, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                T.showShort(context,"确认好友添加请求失败，请稍后再试");
                // Nothing was accepted: the row can be agreed again.
                row.put("status",1);
                // Rebinding the row with status 1 re-enables its button, which the click handler
                // had disabled.
                notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // Any reply, whether or not it reports success, shows its "msg" and triggers the
                // listener; the row keeps status 3 either way.
                T.showShort(context,map.get("msg").toString());
                if(addListener != null){
                    // The listener gets the current user's id, not the friend id, together with
                    // the fixed action "refresh".
                    addListener.onAdd(user_id,"refresh");
                }
            }
        },true);
    }

    @Override
    public int getItemCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder)holder;
        final Map<String,Object> map = list.get(position);
        if(map != null){
            itemHolder.name.setText(""+map.get("name"));
            // A missing picture becomes the text "null" before the emptiness check.
            String pic = ""+map.get("pic");
            if (Utils.isEmpty(pic)) {
                Picasso.with(context).load(R.drawable.default_head).fit().centerCrop().into(itemHolder.img);
            } else {
                Picasso.with(context).load(pic).fit().centerCrop().into(itemHolder.img);
            }
            // Every row must carry "status", since toString on a missing value throws; values
            // other than 1, 2 and 3 set nothing on the button, so it keeps whatever a previous
            // binding left there.
            int status = Integer.parseInt(map.get("status").toString());
            final String fid = map.get("id").toString();
            if(status == 1){
                itemHolder.btn.setEnabled(true);
                itemHolder.btn.setText("同意");
                itemHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button first stops a second tap from sending another
                        // request while this one is in flight.
                        v.setEnabled(false);
                        sendReq(fid, map);
                        // The map is switched to status 3 right away, before any reply, so a
                        // rebind of this row shows it as added (a failed request sets it back).
                        map.put("status",3);
                        itemHolder.btn.setText("已添加");
                    }
                });
            } else if(status == 2){
                itemHolder.btn.setEnabled(false);
                itemHolder.btn.setText("已拒绝");
            } else if(status == 3){
                itemHolder.btn.setEnabled(false);
                itemHolder.btn.setText("已添加");
            }
            // The empty listener replaces any listener left on a recycled view, so tapping the row
            // itself does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.confirm_friend_list_item,parent,false));
    }

    public void setAddListener(ConfirmFirendListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Implemented by the screen that owns the adapter and registered through setAddListener; if
     * none is set, replies only show their message.
     */
    public interface ConfirmFirendListener{
        public void onAdd(Integer userId, String action);
    }
}
