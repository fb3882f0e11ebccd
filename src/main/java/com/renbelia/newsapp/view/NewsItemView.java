/*
 * Contract for news row holders: take a context, bind a model, and return the bound model.
 */
package com.renbelia.newsapp.view;

import android.content.Context;

import com.renbelia.newsapp.data.BaseNewsModel;

public interface NewsItemView {

    void setModel(BaseNewsModel model);

    void setContext(Context context);

    BaseNewsModel getModel();
}
