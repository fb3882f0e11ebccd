// Stand-in for the AdvancedPagerSlidingTabStrip library view, written for this project: one tab per
// ViewPager page (icon above the page title), the selected tab showing its selected icon, a tap
// selecting the page, and a red dot or badge per tab.
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library view, this stub draws no indicator line under the selected tab. Its tab
 * colours are the fixed constants below, and the constructor passes XML attributes only to
 * LinearLayout.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        Integer getPageIcon(int index);

        Integer getPageSelectIcon(int index);

        Rect getPageIconBounds(int index);
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFFE5413B;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private TextView[] titles = new TextView[0];
    private TextView[] dots = new TextView[0];

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        titles = new TextView[count];
        dots = new TextView[count];
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        updateTabs(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void showDot(int index, String text) {
        TextView dot = dots[index];
        if (TextUtils.isEmpty(text)) {
            int size = dp(8);
            dot.setText("");
            dot.setPadding(0, 0, 0, 0);
            dot.setMinWidth(0);
            dot.getLayoutParams().width = size;
            dot.getLayoutParams().height = size;
        } else {
            dot.setText(text);
            dot.setPadding(dp(4), 0, dp(4), 0);
            dot.setMinWidth(dp(16));
            dot.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dot.getLayoutParams().height = dp(16);
        }
        dot.setVisibility(VISIBLE);
        dot.requestLayout();
    }

    public void hideDot(int index) {
        dots[index].setVisibility(GONE);
    }

    private void addTab(final int index, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(index);
            }
        });

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setCompoundDrawablePadding(dp(2));
        tab.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        GradientDrawable dotBackground = new GradientDrawable();
        dotBackground.setColor(Color.RED);
        dotBackground.setCornerRadius(dp(8));
        TextView dot = new TextView(getContext());
        ViewCompat.setBackground(dot, dotBackground);
        dot.setTextColor(Color.WHITE);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        dot.setGravity(Gravity.CENTER);
        dot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // to the right of the icon's centre
        dotParams.leftMargin = dp(22);
        dotParams.topMargin = dp(2);
        tab.addView(dot, dotParams);

        titles[index] = titleView;
        dots[index] = dot;
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void updateTabs(int selected) {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < titles.length; i++) {
            titles[i].setTextColor(i == selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            if (adapter instanceof IconTabProvider) {
                IconTabProvider provider = (IconTabProvider) adapter;
                Integer iconRes = i == selected ? provider.getPageSelectIcon(i) : provider.getPageIcon(i);
                Drawable icon = null;
                if (iconRes != null && iconRes != 0) {
                    icon = ContextCompat.getDrawable(getContext(), iconRes);
                    Rect bounds = provider.getPageIconBounds(i);
                    if (bounds != null) {
                        icon.setBounds(bounds);
                    } else {
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                }
                titles[i].setCompoundDrawables(null, icon, null, null);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
