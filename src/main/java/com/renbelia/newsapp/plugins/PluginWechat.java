/*
 * Runs an authorization flow by starting WxUserInfoActivity and passing the page's action to it.
 * The result is read in onActivityResult and turned into a JSON success or an error string for the
 * stored callback. MainActivity.activityResultCallback is pointed at this plugin before the
 * launch.
 */
package com.renbelia.newsapp.plugins;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.renbelia.newsapp.MainActivity;
import com.renbelia.newsapp.umeng.WxUserInfoActivity;
import com.renbelia.newsapp.utils.Utils;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginWechat extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // When package com.tencent.mm is missing, the error is sent at once and no activity
        // starts; either way execute returns true, so every action name is accepted.
        if(isWeixinAvilible(this.cordova.getActivity())){
            Intent intent =new Intent(cordova.getActivity(), WxUserInfoActivity.class);
            intent.putExtra("action", action);
            MainActivity.activityResultCallback =PluginWechat.this;
            // 启动时cordova会把上一次的调用当作取消回调给本插件，所以启动后才换成这次的回调
            cordova.startActivityForResult(this,intent,1);
            this.callbackContext =callbackContext;
        }else{
            callbackContext.error("未安装微信");
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The share SDK gets the result before this plugin reads it.
        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 4 with a Map in the "result" extra counts as success; the map becomes a
        // JSONObject, e.g. {name=a} turns into {"name":"a"}. Any other result becomes an error.
        if(resultCode==4 && intent.getSerializableExtra("result") instanceof Map){
            @SuppressWarnings("unchecked")
            Map<String, Object> map =(Map<String, Object>) intent.getSerializableExtra("result");
            callbackContext.success(new JSONObject(map));
        }else{
            callbackContext.error("微信授权未完成");
        }
    }

    /** 判断微信是否可用 */
    public static boolean isWeixinAvilible(Context context) {
        // Availability here means only that the package is installed, according to
        // Utils.checkApkExist.
        return Utils.checkApkExist(context, "com.tencent.mm");
    }
}
