package com.renbelia.newsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renbelia.newsapp.R;

/**
 * Tells the user to share an article today before playing. Shown as soon as it is constructed;
 * the button calls the listener given to setOnClickListener.
 */
public class DialogNotShare extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    public DialogNotShare(Context context) {
        super(context, R.style.edit_AlertDialog_style);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_share);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_share_go).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_share_go:
                onClickListener.onClick(v);
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
