/*
 * Shows a list of news models in a RecyclerView and picks one of three item layouts from each
 * model's show type. Every holder created here is used as a NewsItemView: it gets the context once
 * when created and its model on each bind. A click on any row passes the holder's current model to
 * the hosting MainActivity's showDetail. The list can be replaced, appended to or cleared, and
 * getLastId reads an id from near its end.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.BaseNewsModel;
import com.renbelia.newsapp.view.NewsFullImageItemView;
import com.renbelia.newsapp.view.NewsImagesItemView;
import com.renbelia.newsapp.view.NewsItemView;
import com.renbelia.newsapp.view.NewsTitleImageItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NewAdapter";


    private List<BaseNewsModel> lists = new ArrayList<>();
    private Context context;
    private FragmentActivity   activity;

    public NewAdapter(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }


    /**
     * Appends only when the batch is non-empty and not already wholly contained, as judged by
     * BaseNewsModel equality. The list is redrawn either way.
     */
    public void appendList(List<BaseNewsModel> list) {
        if(list !=null && ! list.isEmpty() && !lists.containsAll(list)){
            lists.addAll(list);

        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list instance itself. A null argument is ignored and causes no redraw.
     */
    public void setData(List<BaseNewsModel> list) {
        if(list != null) {
            lists = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the id of the second-to-last item, which needs more than two items. It parses the id
     * only when it matches pattern and otherwise returns null.
     */
    public Integer getLastId(){
        Integer lastId = null;
        Pattern pattern = Pattern.compile("^[-\\+]?[0-9]+");
        if(lists != null && lists.size() > 2) {
            String id = lists.get(lists.size()-2).getId();
            if (pattern.matcher(id).matches()) {
                lastId = Integer.parseInt(id);
            }
        }
        return lastId;
    }

    public void clear(){
        lists.clear();
        notifyDataSetChanged();
    }

    /**
     * The model's show type is used directly as the view type, so it must be one of the codes
     * handled in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        BaseNewsModel model = lists.get(position);
        return model.getShowType();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holer, int position) {
        ((NewsItemView)holer).setModel(lists.get(position));
    }

    /**
     * Types 1, 2 and 3 map to the three holder classes. All three must implement NewsItemView for
     * the casts in onBindViewHolder and addEvent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder hilder = null;
        switch (viewType) {
            case 1: // title with image
                hilder = new NewsTitleImageItemView(LayoutInflater.from(context).inflate(R.layout.item_title_img, parent, false));
                break;
            case 2: // three images
                hilder = new NewsImagesItemView(LayoutInflater.from(context).inflate(R.layout.item_img3, parent, false));
                break;
            case 3: // full-width image
                hilder = new NewsFullImageItemView(LayoutInflater.from(context).inflate(R.layout.item_full_img, parent, false));
                break;
        }
        addEvent(hilder);
        return hilder;
    }

    /**
     * The listener looks up the holder's model at click time, so a recycled holder opens the item
     * it currently shows. activity must be a MainActivity.
     */
    protected void addEvent(final RecyclerView.ViewHolder hilder) {
        ((NewsItemView)hilder).setContext(context);
        hilder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).showDetail(((NewsItemView) hilder).getModel());
            }
        });
    }
}
