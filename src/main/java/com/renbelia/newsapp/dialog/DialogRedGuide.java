/*
 * Shows the red-envelope guide overlay as soon as it is constructed, since the constructor calls
 * show(). onCreate then records KEY_RED_ENVELOPE_GUIDE as false in preferences and lets a tap
 * anywhere on the guide layout close it.
 */
package com.renbelia.newsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.utils.PreferenceUtils;

public class DialogRedGuide extends Dialog {

    private Context context;
    public static final String KEY_RED_ENVELOPE_GUIDE = "red_envelope_guide";

    public DialogRedGuide(Context context) {
        super(context, R.style.edit_AlertDialog_style);
        this.context = context;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_guide);
        RelativeLayout layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);
        // Written as soon as the guide appears rather than when it closes, so the flag is set even
        // if the dialog is dismissed some other way.
        PreferenceUtils.setPrefBoolean(context, KEY_RED_ENVELOPE_GUIDE, false);
        layout_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
