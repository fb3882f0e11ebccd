/*
 * Builds 500 ms translate animations that move a view by its own size: down out of place, up into
 * place, in from the left or out to the left. Each call returns a new instance, so settings a
 * caller adds to one do not affect the others.
 */
package com.renbelia.newsapp.utils;

import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static final String TAG = AnimationUtil.class.getSimpleName();

    /**
     * 隐藏动画
     */
    public static TranslateAnimation moveToViewBottom() {
        // Y goes from 0 to 1.0 of the view's own height, so a 200 px bar ends 200 px below its
        // layout position.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    // 显示菜单 动画
    public static TranslateAnimation moveToViewLocation() {
        // Reverse of moveToViewBottom: starts one own height below and slides up to its layout
        // position.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        mShowAction.setDuration(500);

        return mShowAction;
    }

    // 从左向右滑动
    public static TranslateAnimation moveToViewRight() {
        // Starts one own width to the left (-1) and slides right to its layout position.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    // 从右向左滑动
    public static TranslateAnimation moveToViewLeft() {
        // Starts in place and ends one own width to the left.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
}
