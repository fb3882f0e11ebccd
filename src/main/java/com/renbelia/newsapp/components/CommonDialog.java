/*
 * Builds an AlertDialog with a title, a message and optional positive and negative buttons, shows
 * it at once and returns it so the caller can dismiss it later.
 */
package com.renbelia.newsapp.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Title, message and up to two buttons; a null button text leaves that button out.
 */
public class CommonDialog extends AlertDialog {

    protected CommonDialog(Context context) {
        super(context);
    }

    public static CommonDialog show(Context context, String title, String message, String okText, String cancelText,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A null text skips the button entirely, so passing null for both gives a dialog with no
        // buttons.
        if (okText != null) {
            dialog.setButton(BUTTON_POSITIVE, okText, okListener);
        }
        if (cancelText != null) {
            dialog.setButton(BUTTON_NEGATIVE, cancelText, cancelListener);
        }
        dialog.show();
        return dialog;
    }
}
