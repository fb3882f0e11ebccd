/*
 * Feeds VideoModel rows into NewsVideoItemView holders for a video list. Each holder is wired once
 * at creation: its share area opens a share dialog for the content id of whatever model the holder
 * shows at the time of the tap. One ShareTest instance, built in the constructor, serves every
 * row. appendList and setData load data, and clear also stops the video player library before
 * emptying the list.
 */
package com.renbelia.newsapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.VideoModel;
import com.renbelia.newsapp.utils.ShareTest;
import com.renbelia.newsapp.view.NewsVideoItemView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<NewsVideoItemView> {
    private Context context;
    private List<VideoModel> lists = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * A single share helper is shared by every holder this adapter creates.
     */
    private final ShareTest shareTest;
    private static final String TAG = "VideoListAdapter";

    public VideoListAdapter(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
        shareTest = new ShareTest(context);
    }

    /**
     * Nothing is added when the incoming list is null, empty, or already fully contained (compared
     * with VideoModel.equals); the view is refreshed in every case.
     */
    public void appendList(List<VideoModel> list) {
        if (list != null && !list.isEmpty() && !lists.containsAll(list)) {
            lists.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The given list object itself becomes the backing list, so later appendList and clear calls
     * change that same list; a null argument is ignored and causes no refresh.
     */
    public void setData(List<VideoModel> list) {
        if (list != null) {
            this.lists = list;
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // Playback is released before rows disappear, so no player is left attached to a removed
        // row.
        JCVideoPlayer.releaseAllVideos();
        this.lists.clear();
        notifyDataSetChanged();
    }

    @Override
    public NewsVideoItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false);
        LinearLayout layout_share_video = (LinearLayout) view.findViewById(R.id.layout_share_video);
        TextView tv_source = (TextView) view.findViewById(R.id.tv_source_name);
        NewsVideoItemView holder = new NewsVideoItemView(view, context);
        // Listeners are attached here, once per holder, rather than on every bind.
        addEvent(holder, layout_share_video, tv_source);
        return holder;
    }

    private void addEvent(final NewsVideoItemView holder, LinearLayout layout_share_video, TextView tv_source) {
        shareTest.initShare();
        layout_share_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read from the holder at click time, so after recycling it belongs
                // to the row now shown.
                VideoModel model = holder.getModel();
                Log.i("info",model.getContent_id());
                shareTest.showShareDialg(model.getContent_id());
            }
        });
        tv_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onBindViewHolder(NewsVideoItemView holder, int position) {
        // Binding only hands the model to the holder; NewsVideoItemView fills its own views.
        holder.setModel(lists.get(position));
    }


}
