/*
 * Draws an app bar from a layout that holds a navigator, a title and an action button, all
 * configured from custom XML attributes in the constructor. Clicks on the navigator and the action
 * button both come to this view's onClick, which dispatches by view id to the listeners set
 * through setTitleBarOnClickListener. Without a navigator listener, a navigator tap falls back to
 * the hosting Activity's back handling. Without an action listener, an action tap does nothing.
 */
package com.renbelia.newsapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbelia.newsapp.R;

/**
 * AppBar
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private TextView title;

    private TextView navigator;

    private TextView actionButton;

    /**
     * Default action text colour, used when tbActionTextColor is not set.
     */
    private int actionTextColor = 0xff3d3d3d;

    /**
     * Applied at the end of construction; no attribute or setter in this class changes it.
     */
    private int backgroundColor = 0xffffffff;

    private boolean hideNavigatorIcon;

    private View.OnClickListener navigatorOnClickListener;

    private View.OnClickListener actionOnClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views directly, so findViewById
        // below searches this view.
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
        title = (TextView) findViewById(R.id.title_bar_title);
        navigator = (TextView) findViewById(R.id.title_bar_navigator);
        actionButton = (TextView) findViewById(R.id.title_bar_action_button);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        hideNavigatorIcon = typedArray.getBoolean(R.styleable.TitleBar_tbHideNavigatorIcon, false);
        title.setText(typedArray.getString(R.styleable.TitleBar_tbTitle));
        navigator.setText(typedArray.getString(R.styleable.TitleBar_tbNavigatorText));
        Drawable drawable = typedArray.getDrawable(R.styleable.TitleBar_tbNavigatorIcon);
        // tbHideNavigatorIcon overrides tbNavigatorIcon and also removes any drawable the layout
        // itself gave the navigator.
        if (hideNavigatorIcon) {
            navigator.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (drawable != null) {
                navigator.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        actionTextColor = typedArray.getColor(R.styleable.TitleBar_tbActionTextColor, actionTextColor);
        actionButton.setTextColor(actionTextColor);

        actionButton.setText(typedArray.getString(R.styleable.TitleBar_tbActionText));
        drawable = typedArray.getDrawable(R.styleable.TitleBar_tbActionIcon);
        if (drawable != null) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        typedArray.recycle();

        navigator.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        setBackgroundColor(backgroundColor);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setActionLabel(String label) {
        this.actionButton.setText(label);
    }

    public View getNavigator() {
        return navigator;
    }

    public View getActionLabel() {
        return actionButton;
    }

    /**
     * Either listener may be null; a null navigator listener brings back the back-press fallback
     * in onClick.
     */
    public void setTitleBarOnClickListener(OnClickListener navigatorOnClickListener,
                                           OnClickListener actionOnClickListener) {
        this.navigatorOnClickListener = navigatorOnClickListener;
        this.actionOnClickListener = actionOnClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_navigator:
                if (navigatorOnClickListener != null) {
                    navigatorOnClickListener.onClick(v);
                } else {
                    Context context = getContext();
                    // Only an Activity context can go back; with any other context, such as a
                    // wrapping one, the tap does nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
                break;
            case R.id.title_bar_action_button:
                if (actionOnClickListener != null) {
                    actionOnClickListener.onClick(v);
                }
                break;
        }
    }

}
