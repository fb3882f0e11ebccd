/*
 * Reserves one pixel below every row and paints a light grey line in that gap, running from the
 * left inset to the right padding edge.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbelia.newsapp.utils.DensityUtil;

/**
 * A one-pixel divider under each row, starting leftInset dp from the left.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Raw pixels, not dp.
     */
    private static final int DIVIDER_HEIGHT = 1;

    private final Paint mPaint = new Paint();
    private final int mLeftInset;

    public ListItemDecoration(Context context, int leftInset) {
        // The inset arrives in dp and is stored in pixels.
        mLeftInset = DensityUtil.dip2px(context, leftInset);
        mPaint.setColor(0xffe5e5e5);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last one included, gets the one-pixel bottom offset.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Starts at the list padding plus the inset and stops at the right padding.
        int left = parent.getPaddingLeft() + mLeftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Sits just below the child and its bottom margin, and follows translationY so lines
            // move with rows during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
