/*
 * Holds a three-image news row in a RecyclerView. The constructor caches the views and sizes all
 * three images to a width taken from the application's activity. setModel fills the title, a type
 * label, the date and the images from a comma-separated URL list. setContext has to come first,
 * since Picasso loads with the stored context.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.BaseNewsModel;

public class NewsImagesItemView extends RecyclerView.ViewHolder implements NewsItemView {
    protected ImageView item_image0, item_image1, item_image2;

    protected TextView itemTitle, item_type_txt, ct_src;

    private Context context;

    private BaseNewsModel model;

    public NewsImagesItemView(View itemView) {
        super(itemView);
        item_image0 = (ImageView) itemView.findViewById(R.id.item_image_0);
        item_image1 = (ImageView) itemView.findViewById(R.id.item_image_1);
        item_image2 = (ImageView) itemView.findViewById(R.id.item_image_2);
        // All three images receive this same params instance, so they share one width and the
        // height given to image0 in the layout.
        ViewGroup.LayoutParams para = item_image0.getLayoutParams();
        para.width = BwzApplication.activity.newsImgWidth;
        item_image0.setLayoutParams(para);
        item_image1.setLayoutParams(para);
        item_image2.setLayoutParams(para);

        itemTitle = (TextView) itemView.findViewById(R.id.i3_itemTitle);
        item_type_txt = (TextView) itemView.findViewById(R.id.i3_item_type_txt);
        ct_src = (TextView) itemView.findViewById(R.id.i3_ct_src);
    }

    @Override
    public void setModel(BaseNewsModel model) {
        this.model = model;
        itemTitle.setText(model.getTitle());
        // Same label rule as the other item views: item type 2 wins over news type 2.
        if (model.getItem_type() == 2) {
            item_type_txt.setText("推广");
        } else if (model.getNews_type() == 2) {
            item_type_txt.setText("视频");
        } else {
            item_type_txt.setText("图文");
        }


        // String.split drops trailing empty pieces, so "a,b,c" yields three URLs and shows the
        // images, while "a,b" or "a,b," yields two and hides all three.
        String arr[] = model.getImgs().split(",");
        if (arr.length == 3) {
            // a recycled holder may have had the images hidden
            item_image0.setVisibility(View.VISIBLE);
            item_image1.setVisibility(View.VISIBLE);
            item_image2.setVisibility(View.VISIBLE);
            Picasso.with(context).load(arr[0]).fit().centerCrop().into(item_image0);
            Picasso.with(context).load(arr[1]).fit().centerCrop().into(item_image1);
            Picasso.with(context).load(arr[2]).fit().centerCrop().into(item_image2);
        } else {
            // Hiding all three keeps the row consistent: either every slot shows an image or none
            // does.
            item_image0.setVisibility(View.GONE);
            item_image1.setVisibility(View.GONE);
            item_image2.setVisibility(View.GONE);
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
