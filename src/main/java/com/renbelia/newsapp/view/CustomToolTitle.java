/*
 * Builds a title bar that reads its custom XML attributes once, copies them into fields, then
 * inflates a shared layout and inserts it as the first child of this LinearLayout. All attribute
 * values are copied before the TypedArray is recycled, and every view is configured after
 * inflation, so each setting is fixed at construction time. Each piece (left button, left text,
 * right button, centre title) is made visible only when its flag is true. Resource ids use -1 to
 * mean the attribute was absent.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbelia.newsapp.R;

public class CustomToolTitle extends LinearLayout {
    /**
     * Visibility flags read from the cttLeftBtnVisible, cttLeftTvVisible, cttRightBtnVisible and
     * cttTitleVisible attributes; each defaults to false when its attribute is missing.
     */
    private Boolean isLeftBtnVisible;
    private Boolean isLeftTvVisible;
    private Boolean isRightBtnVisible;
    private Boolean isTitleVisible;

    /**
     * These resource ids hold -1 when the matching attribute is absent, and that sentinel is
     * checked before any background is applied.
     */
    private int leftResId;  //左边Button 背景图片
    private int rightResId; //右边Button 背景图片
    private int backgroundResId; //背景图片
    private String leftTvText;  //左边的Ttext
    private String titleTvText; //中间titile的text


    public CustomToolTitle(Context context) {
        this(context, null);
    }

    public CustomToolTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so attributes are read and the layout inflated once per
     * instance; attrs is null when the view is created from code.
     */
    public CustomToolTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);


    }

    /**
     * 初始化CustomToolTitle
     */


    public void initView(AttributeSet attrs) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToolTitle);
        isLeftBtnVisible = ta.getBoolean(R.styleable.CustomToolTitle_cttLeftBtnVisible, false);
        leftResId = ta.getResourceId(R.styleable.CustomToolTitle_cttLeftBtnBackground, -1);

        isLeftTvVisible = ta.getBoolean(R.styleable.CustomToolTitle_cttLeftTvVisible, false);
        // The text stays null when the attribute is absent, and setText(null) later shows an empty
        // TextView.
        if (ta.hasValue(R.styleable.CustomToolTitle_cttLeftTvText)) {

            leftTvText = ta.getString(R.styleable.CustomToolTitle_cttLeftTvText);
        }

        isRightBtnVisible = ta.getBoolean(R.styleable.CustomToolTitle_cttRightBtnVisible, false);
        rightResId = ta.getResourceId(R.styleable.CustomToolTitle_cttRightBtnBackground, -1);

        isTitleVisible = ta.getBoolean(R.styleable.CustomToolTitle_cttTitleVisible, false);
        if (ta.hasValue(R.styleable.CustomToolTitle_cttTitleText)) {

            titleTvText = ta.getString(R.styleable.CustomToolTitle_cttTitleText);
        }

        backgroundResId = ta.getResourceId(R.styleable.CustomToolTitle_cttBackground, -1);
        // Recycling comes only after every value has been copied into fields, because the array
        // must not be read once it is returned.
        ta.recycle();
        View view = View.inflate(getContext(), R.layout.layout_common_tooltitle, null);
        Button leftBtn = (Button) view.findViewById(R.id.tooltitle_left_btn);
        TextView leftTv = (TextView) view.findViewById(R.id.tooltitle_left_tv);
        Button rightBtn = (Button) view.findViewById(R.id.tooltitle_right_btn);
        TextView titleTv = (TextView) view.findViewById(R.id.tooltitle_title_tv);

        RelativeLayout titleRlyt = (RelativeLayout) view.findViewById(R.id.tooltitle_content);


        if (isLeftBtnVisible) {
            leftBtn.setVisibility(VISIBLE);
        }
        if (isLeftTvVisible) {
            leftTv.setVisibility(VISIBLE);
        }
        if (isRightBtnVisible) {
            rightBtn.setVisibility(VISIBLE);
        }
        if (isTitleVisible) {
            titleTv.setVisibility(VISIBLE);
        }
        leftTv.setText(leftTvText);
        titleTv.setText(titleTvText);
        if (leftResId != -1) {
            leftBtn.setBackgroundResource(leftResId);
        }
        if (rightResId != -1) {
            rightBtn.setBackgroundResource(rightResId);
        }
        if (backgroundResId != -1) {
            titleRlyt.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Index 0 puts the inflated bar ahead of any children already present; each call to
        // initView inflates and inserts another copy.
        this.addView(view, 0);

    }


}
