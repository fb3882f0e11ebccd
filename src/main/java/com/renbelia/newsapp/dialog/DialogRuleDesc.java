/*
 * Shows the envelope game rules from a fixed layout; because the constructor is private, the only
 * way in is show(context), which creates, shows and returns the dialog.
 */
package com.renbelia.newsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renbelia.newsapp.R;

/**
 * The rules of the envelope game.
 */
public class DialogRuleDesc extends Dialog {

    private DialogRuleDesc(Context context) {
        super(context, R.style.edit_AlertDialog_style);
    }

    public static DialogRuleDesc show(Context context) {
        DialogRuleDesc dialog = new DialogRuleDesc(context);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rule_desc);
        // The close icon is the only control wired up; it just dismisses the dialog.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
