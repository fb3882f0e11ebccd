/*
 * Drop-down menu built from PopupWindowItem entries. addAction only records an item and marks the
 * list dirty; the rows are inflated on the next show, and each row dismisses the popup and then
 * reports its item and index to the listener. show measures the content and offsets it so its
 * right edge lines up with the anchor's right edge.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.PopupWindowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of icon and title rows, shown under an anchor and aligned to its right edge.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(PopupWindowItem item, int position);
    }

    private Context mContext;
    private LinearLayout mList;
    /**
     * Kept in the order added, and a row's position is its index here.
     */
    private List<PopupWindowItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;
    // Rows are rebuilt on the next show after an action is added
    private boolean mIsDirty;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
        mList = (LinearLayout) root.findViewById(R.id.title_popup_list);
        setContentView(root);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Setting a background is what lets outside taps and the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(PopupWindowItem action) {
        mActionItems.add(action);
        mIsDirty = true;
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View anchor) {
        if (mIsDirty) {
            populateActions();
        }
        View content = getContentView();
        // UNSPECIFIED lets the content report its natural width before the popup has shown it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Shifting by anchor width minus content width lines up the right edges: a 48 px anchor
        // and a 200 px menu give an x offset of -152.
        showAsDropDown(anchor, anchor.getWidth() - content.getMeasuredWidth(), 0);
    }

    private void populateActions() {
        // Cleared first, so adding items after this show sets it again and the next show rebuilds.
        mIsDirty = false;
        // Old rows are removed so that rebuilt rows don't duplicate them.
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mActionItems.size(); i++) {
            final PopupWindowItem item = mActionItems.get(i);
            // A final copy for the click listener, because the loop variable itself cannot be
            // captured.
            final int position = i;
            View row = inflater.inflate(R.layout.title_popup_item, mList, false);
            ((ImageView) row.findViewById(R.id.title_popup_item_icon)).setImageDrawable(item.mDrawable);
            ((TextView) row.findViewById(R.id.title_popup_item_title)).setText(item.mTitle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the callback, so the listener finds the menu already
                    // closed.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item, position);
                    }
                }
            });
            mList.addView(row);
        }
    }
}
