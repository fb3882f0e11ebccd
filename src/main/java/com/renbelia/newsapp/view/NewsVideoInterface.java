/*
 * Contract for video row holders, matching the news one but binding a VideoModel.
 */
package com.renbelia.newsapp.view;

import android.content.Context;

import com.renbelia.newsapp.data.VideoModel;

public interface NewsVideoInterface {

    void setModel(VideoModel model);

    void setContext(Context context);

    VideoModel getModel();
}
