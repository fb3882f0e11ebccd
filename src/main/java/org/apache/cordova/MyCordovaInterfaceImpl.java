/*
 * Shows the given loading view when a page starts loading and hides it when the page finishes, by
 * checking the message id before passing every message on to CordovaInterfaceImpl.
 */
package org.apache.cordova;

import android.app.Activity;
import android.view.View;

/**
 * CordovaInterfaceImpl that shows a loading view while a page loads.
 */
public class MyCordovaInterfaceImpl extends CordovaInterfaceImpl {

    private View loading;

    public MyCordovaInterfaceImpl(Activity activity, View loading) {
        super(activity);
        this.loading = loading;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageStarted".equals(id)) {
            loading.setVisibility(View.VISIBLE);
        } else if ("onPageFinished".equals(id)) {
            loading.setVisibility(View.GONE);
        }
        return super.onMessage(id, data);
    }
}
