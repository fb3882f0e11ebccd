/*
 * Holds one large-image news row in a RecyclerView. The constructor caches the row's views, and
 * setModel fills them from a BaseNewsModel, choosing a type label and loading the icon through
 * Picasso. setContext must be called before setModel, because Picasso loads with the stored
 * context.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.BaseNewsModel;

public class NewsFullImageItemView extends RecyclerView.ViewHolder implements NewsItemView {
    protected ImageView fullImage;

    private TextView itemTitle, item_type_txt, ct_src;

    private Context context;

    private BaseNewsModel model;

    public NewsFullImageItemView(View itemView) {
        super(itemView);
        fullImage = (ImageView) itemView.findViewById(R.id.full_image);

        itemTitle = (TextView) itemView.findViewById(R.id.full_itemTitle);
        item_type_txt = (TextView) itemView.findViewById(R.id.full_item_type_txt);
        ct_src = (TextView) itemView.findViewById(R.id.full_ct_src);
    }

    @Override
    public void setModel(BaseNewsModel model) {
        this.model = model;

        itemTitle.setText(model.getTitle());
        // Promotion (item type 2) takes priority over video (news type 2). For example, a model
        // with both values equal to 2 is labelled 推广, and any other combination falls back to 图文.
        if (model.getItem_type() == 2) {
            item_type_txt.setText("推广");
        } else if (model.getNews_type() == 2) {
            item_type_txt.setText("视频");
        } else {
            item_type_txt.setText("图文");
        }

        // Hiding the image when the icon is empty or null also hides an image left over from a
        // recycled holder's previous item.
        if (!TextUtils.isEmpty(model.getIcon())) {
            fullImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(model.getIcon()).fit().centerCrop().into(fullImage);
        } else {
            fullImage.setVisibility(View.GONE);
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
