/*
 * Handles two web actions, one that forwards a share request to the detail screen held in
 * BwzApplication and one that opens an image viewer activity. The callback is never answered in
 * either case.
 */
package com.renbelia.newsapp.plugins;

import android.content.Intent;

import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.plugins.imgviewer.ImageViewerActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginViewer extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean run=true;
        if (action.equals("showSharePanel")) {
            sharePanel();
        }else if(action.equals("imgViewer")){
            imgViewer(args);
        }else {
            run =false;
        }
        return run;
    }
    private void sharePanel(){
        // The request is dropped without error when no detail activity is stored.
        if(BwzApplication.detailActivity!=null){
            BwzApplication.detailActivity.showSharePanel();
        }
    }

    private void imgViewer(JSONArray array){
        // Expects [urlArray, startIndex]; with fewer than two elements, or an empty URL array, no
        // viewer is opened.
        if(array.length()>1){
            try {
                JSONArray urls=array.getJSONArray(0);
                if(urls.length()>0) {
                    int index=array.getInt(1);
                    ArrayList<String> imageUrls =new ArrayList<String>();
                    for(int i=0;i<urls.length();i++) imageUrls.add(urls.getString(i));
                    Intent intent = new Intent();
                    intent.setClass(cordova.getActivity(), ImageViewerActivity.class);
                    // The URLs are copied into an ArrayList<String> because the "imgs" extra needs
                    // that type, and "index" is passed unchecked.
                    intent.putStringArrayListExtra("imgs", imageUrls);
                    intent.putExtra("index", index);
                    cordova.startActivityForResult(this, intent, 0);
                }
            }catch (JSONException ex){

            }
        }
    }
}
