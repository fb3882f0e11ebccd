/*
 * Pairs a title with an icon for one popup entry, either taken as given or resolved from resource
 * ids through a Context.
 */
package com.renbelia.newsapp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 弹窗條目
 */
@SuppressLint("NewApi")
public class PopupWindowItem {

    /** 标题 */
    public CharSequence mTitle;

    /** 图片 */
    public Drawable mDrawable;

    public PopupWindowItem(Drawable d, CharSequence title) {
        mDrawable = d;
        mTitle = title;
    }

    public PopupWindowItem(Context context, int titleId, int drawableId) {
        mTitle = context.getResources().getText(titleId);

        // ContextCompat picks the drawable lookup suited to the running API level.
        mDrawable = ContextCompat.getDrawable(context, drawableId);
    }

    public PopupWindowItem(Context context, CharSequence title, int drasableId) {
        mTitle = title;

        mDrawable = ContextCompat.getDrawable(context, drasableId);
    }
}
