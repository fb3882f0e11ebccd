/*
 * Binds a VideoModel to a list-mode JCVideoPlayerStandard in a RecyclerView row, with the source
 * name shown beside it. The constructor stores a context, which setContext may later replace.
 * setModel configures the player, loads a thumbnail only when both a URL and a context exist, and
 * limits the title to one ellipsized line.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.VideoModel;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class NewsVideoItemView extends RecyclerView.ViewHolder implements NewsVideoInterface {
    protected JCVideoPlayerStandard jcVideo;

    private VideoModel model;

    private Context context;

    protected TextView tv_source_name;

    public NewsVideoItemView(View itemView, Context ct) {
        super(itemView);

        context = ct;

        jcVideo = (JCVideoPlayerStandard) itemView.findViewById(R.id.id_video);
        tv_source_name = (TextView) itemView.findViewById(R.id.tv_source_name);
    }

    @Override
    public void setModel(VideoModel model) {
        this.model = model;
        // setUp receives the MP4 address, the list screen layout and the title on every bind, so a
        // recycled holder plays the newly bound item.
        jcVideo.setUp(model.getMp4(), JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, model.getTitle());
        tv_source_name.setText(model.getSource_name());
        String thumbPic = model.getPic();
        // With no thumbnail or context, the placeholder replaces the previous bound item's image.
        if (!TextUtils.isEmpty(thumbPic) && context != null) {
            Picasso.with(context).load(thumbPic).placeholder(R.drawable.video_placeholder).fit().into(jcVideo.thumbImageView);
        } else {
            jcVideo.thumbImageView.setImageResource(R.drawable.video_placeholder);
        }

        // Long titles are cut to one line ending in an ellipsis.
        jcVideo.titleTextView.setSingleLine();
        jcVideo.titleTextView.setEllipsize(TextUtils.TruncateAt.END);

    }


    @Override
    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public VideoModel getModel() {
        return model;
    }
}
