/*
 * Gives native code a channel to push commands into the web page. The page calls execute once, and
 * its callback is stored in a static field; sendCmd later sends each command as an OK result on
 * that callback.
 */
package com.renbelia.newsapp.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面调用后保留它的回调，原生代码通过 sendCmd 向页面发送命令。
 */
public class PluginCallJs extends CordovaPlugin {

    /**
     * Shared by every instance; each execute call replaces the stored callback with its own.
     */
    private static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        PluginCallJs.callbackContext = callbackContext;
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        // NO_RESULT with keepCallback leaves the page's callback open so later sendCmd results can
        // still reach it.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        return true;
    }

    /**
     * 向页面发送命令；页面还没有注册回调时什么也不做
     */
    public static void sendCmd(String cmd) {
        if (callbackContext == null) {
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, cmd);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
