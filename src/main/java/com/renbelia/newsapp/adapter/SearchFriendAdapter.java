/*
 * Lists friend search results, where each result is a map read by key. Binding turns the "name",
 * "price", "pic" and "id" entries into text, loads the picture with Picasso, and copies id, name
 * and pic into the holder. Each holder's click listener, attached once when the holder is built,
 * reads those copied fields at click time and opens FriendInfoActivity with them. clear and
 * addData change the backing list and refresh the whole view.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.ui.FriendInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private List<Map<String,Object>> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public SearchFriendAdapter(Context c) {
        context = c;
        mInflater = LayoutInflater.from(c);
    }
    public void clear() {
        // A refresh is requested only when rows were actually removed; clearing an empty list does
        // nothing.
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * The whole page is appended after any existing rows, and a full refresh is requested in every
     * case.
     */
    public void addData(List<Map<String,Object>> data) {
        if (!list.contains(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String,Object> map = list.get(position);
        SearchFriendHolder friendHolder = ((SearchFriendHolder)holder);
        if (map !=null){
            // String concatenation turns a missing key into the text "null" instead of throwing.
            String name =""+map.get("name");
            String price = "累计金币： "+map.get("price")+"金币";
            String pic = ""+map.get("pic");
            String id = ""+map.get("id");
            friendHolder.nameText.setText(name);
            friendHolder.priceText.setText(price);
            // The values are stored on the holder because its click listener is created once and
            // must send the row it is currently bound to.
            friendHolder.setData(id,name,pic);
            // fit() resizes the image to the ImageView's measured size, and centerCrop() fills it
            // by cropping the overflow.
            Picasso.with(context).load(pic).fit().centerCrop().into(friendHolder.picImg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the root layout params from the item
        // XML.
        return new SearchFriendHolder(mInflater.inflate(
                R.layout.friends_list_item, parent, false));
    }


    class SearchFriendHolder extends RecyclerView.ViewHolder  {
        TextView nameText,priceText;
        ImageView picImg;
        private String id ;
        private String name;
        private String pic;

        public SearchFriendHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.friends_item_name);
            picImg = (ImageView) itemView.findViewById(R.id.friends_item_img);
            priceText = (TextView) itemView.findViewById(R.id.friends_item_gold);

            // The listener reads the holder's fields when the tap happens, so it always uses the
            // values from the latest setData call.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, FriendInfoActivity.class);
                    it.putExtra("name",name);
                    it.putExtra("id",id);
                    it.putExtra("pic",pic);
                    context.startActivity(it);
                }
            });

        }
        public void setData(String id,String name,String pic){
            this.id = id;
            this.name = name;
            this.pic = pic;
        }
    }

}
