/*
 * Shows a message for the web layer with the string in the first argument, where "show" takes an
 * optional second argument as a duration and "showlong" takes none. When the host activity is
 * finishing, nothing is shown, the callback is never answered, and true is still returned.
 */
package com.renbelia.newsapp.plugins;

import com.renbelia.newsapp.utils.T;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginToast extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean run=true;
        if (!cordova.getActivity().isFinishing()) {
            if (action.equals("show")) {
                // With a second argument its int value is passed to T.show as the time; otherwise
                // T.showShort is used.
                if(args.length()>1) {
                    int time =args.getInt(1);
                    T.show(cordova.getActivity(), args.getString(0),time);
                }else{
                    T.showShort(cordova.getActivity(), args.getString(0));
                }
            }else if (action.equals("showlong")) {
                    T.showLong(cordova.getActivity(), args.getString(0));
            }else{
                // An unknown action returns false before success is called, so Cordova reports it
                // as not handled.
                return false;
            }
            callbackContext.success();
        }
        return run;
    }
}
