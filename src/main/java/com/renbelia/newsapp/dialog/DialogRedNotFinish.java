package com.renbelia.newsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renbelia.newsapp.R;

/**
 * Tells the user the envelope of this level they hold a share of is not all taken yet. Shown as
 * soon as it is constructed.
 */
public class DialogRedNotFinish extends Dialog {

    public DialogRedNotFinish(Context context) {
        super(context, R.style.edit_AlertDialog_style);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_not_finish);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
