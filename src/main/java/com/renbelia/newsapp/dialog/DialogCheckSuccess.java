/*
 * Shows a modal success dialog for a chosen coin level. The constructor stores levle and num and
 * then calls show(), which makes Android run onCreate, so both fields must be set before that
 * call. onCreate inflates the layout, binds the views and fills the texts in initView, then picks
 * the header picture in initData. The close icon dismisses the dialog, while the confirm text
 * hands its click to an outside listener.
 */
package com.renbelia.newsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelia.newsapp.R;

public class DialogCheckSuccess extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView iv_top_pic;
    private String levle;
    private String num;
    private View.OnClickListener onClickListener;

    public DialogCheckSuccess(Context context, String levle, String num) {
        super(context, R.style.edit_AlertDialog_style);
        this.context = context;
        this.levle = levle;
        this.num = num;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_success);
        initView();
        // Must come after initView, which assigns the iv_top_pic used here.
        initData();
    }

    /**
     * Matches levle exactly: "1000" picks the level-1 picture and so on up to "50000" for level 5;
     * any other value keeps the layout's own picture.
     */
    private void initData() {
        if (levle.equals("1000")) {
            iv_top_pic.setImageResource(R.mipmap.choise_levle1_top);
        } else if (levle.equals("2000")) {
            iv_top_pic.setImageResource(R.mipmap.choise_levle2_top);
        } else if (levle.equals("5000")) {
            iv_top_pic.setImageResource(R.mipmap.choise_levle3_top);
        } else if (levle.equals("10000")) {
            iv_top_pic.setImageResource(R.mipmap.choise_levle4_top);
        } else if (levle.equals("50000")) {
            iv_top_pic.setImageResource(R.mipmap.choise_levle5_top);
        }
    }

    private void initView() {
        TextView tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_agreen = (TextView) findViewById(R.id.tv_agreen);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_top_pic = (ImageView) findViewById(R.id.iv_top_pic);
        tv_sub_title.setText(context.getString(R.string.check_success_subtitle, levle));
        // The title joins levle, a fixed text, num and a second fixed text.
        tv_title.setText(levle + "金币" + num + "个包");
        iv_close.setOnClickListener(this);
        tv_agreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_agreen:
                // The dialog does not dismiss itself here; the listener given to
                // setOnClickListener decides what happens next.
                onClickListener.onClick(v);
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
