/*
 * Holds a news row with a side thumbnail in a RecyclerView. The constructor caches the views, and
 * setModel binds the title, type label, date and thumbnail from a BaseNewsModel. Subclasses can
 * reach the protected views and context, and setContext must run before setModel so that Picasso
 * has a context.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.BaseNewsModel;

public class NewsTitleImageItemView extends RecyclerView.ViewHolder implements NewsItemView {
    protected RecyclerImageView leftImage;

    protected TextView itemTitle, item_type_txt, ct_src;

    protected Context context;

    private BaseNewsModel model;

    public NewsTitleImageItemView(View itemView) {
        super(itemView);
        // The thumbnail is cast to RecyclerImageView, so the layout must declare that type for the
        // cast to succeed.
        leftImage = (RecyclerImageView) itemView.findViewById(R.id.left_image);

        itemTitle = (TextView) itemView.findViewById(R.id.lfimg_itemTitle);
        item_type_txt = (TextView) itemView.findViewById(R.id.lfimg_item_type_txt);
        ct_src = (TextView) itemView.findViewById(R.id.lf_ct_src);
    }

    @Override
    public void setModel(BaseNewsModel model) {
        this.model = model;

        itemTitle.setText(model.getTitle());
        if (model.getItem_type() == 2) {
            item_type_txt.setText("推广");
        } else if (model.getNews_type() == 2) {
            item_type_txt.setText("视频");
        } else {
            item_type_txt.setText("图文");
        }

        // An empty or null icon hides the thumbnail instead of loading it, which also hides a
        // thumbnail left from the recycled row's previous item.
        if (!TextUtils.isEmpty(model.getIcon())) {
            leftImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(model.getIcon()).fit().centerCrop().into(leftImage);
        } else {
            leftImage.setVisibility(View.GONE);
        }

        ct_src.setText(model.getDates());
    }


    @Override
    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public BaseNewsModel getModel() {
        return model;
    }
}
