/*
 * Red rounded text badge placed over another view. The constructor that takes a target styles and
 * hides the badge, then swaps the target in its parent for a new FrameLayout at the same index
 * with the same layout params, with the target inside at full size and the badge on top. The
 * badge's corner is set by FrameLayout gravity from the POSITION constants, and show and hide
 * toggle visibility without giving up the badge's space.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbelia.newsapp.utils.DensityUtil;

/**
 * A small text badge shown over a target view. The target is wrapped in a FrameLayout that takes
 * its place (same index and layout params) in the target's parent, and the badge sits in that
 * frame over the target.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Top right until setBadgePosition is called; values other than the five constants also fall
     * back to top right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context) {
        // The cast picks the AttributeSet overload, because a bare null would also fit the
        // View-target constructor.
        this(context, (AttributeSet) null);
    }

    /**
     * A badge built this way is attached to no target; applyPosition does nothing until its layout
     * params are FrameLayout params.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeView(Context context, View target) {
        super(context);
        init(context);
        applyTo(target);
    }

    private void init(Context context) {
        // An 8dp radius on all four corners (x and y for each) rounds the ends; a min width of two
        // radii keeps a short badge at least as wide as its rounded ends.
        int radius = DensityUtil.dip2px(context, 8);
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.parseColor("#FF3B30"));
        setBackgroundDrawable(background);
        int paddingH = DensityUtil.dip2px(context, 5);
        int paddingV = DensityUtil.dip2px(context, 1);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setMinWidth(radius * 2);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Starts INVISIBLE, so a new badge shows nothing until show is called.
        setVisibility(View.INVISIBLE);
    }

    private void applyTo(View target) {
        // The target must already be in a ViewGroup; with no parent the result is null and the
        // next line throws NullPointerException.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Index and params are read before removal, and the target must leave its parent before
        // the frame can take it, as a view can have only one parent.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // The frame takes the target's exact slot and params, so the surrounding layout sees no
        // change.
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws on top of it.
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after addView, so getLayoutParams now returns the FrameLayout params that
        // applyPosition needs.
        applyPosition();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Setting the params again requests a new layout so the gravity change takes effect.
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
