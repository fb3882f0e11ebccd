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
        this.callbackContext =callbackContext;
        if(isWeixinAvilible(this.cordova.getActivity())){
            Intent intent =new Intent(cordova.getActivity(), WxUserInfoActivity.class);
            intent.putExtra("action", action);
            MainActivity.activityResultCallback =PluginWechat.this;
            cordova.startActivityForResult(this,intent,1);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode==4){
            @SuppressWarnings("unchecked")
            Map<String, Object> map =(Map<String, Object>) intent.getSerializableExtra("result");
            if (map != null) {
                callbackContext.success(new JSONObject(map));
            }
        }
    }

    /** 判断微信是否可用 */
    public static boolean isWeixinAvilible(Context context) {
        return Utils.checkApkExist(context, "com.tencent.mm");
    }
}
