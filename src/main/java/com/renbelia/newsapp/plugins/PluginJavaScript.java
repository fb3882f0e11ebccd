/*
 * Exposes native Android features to the web layer as a Cordova plugin, with execute as the single
 * entry point that maps each action string and its JSON arguments onto one private or public
 * helper. Sharing goes either through the Umeng ShareAction API or through plain Android
 * ACTION_SEND choosers, and other helpers launch external apps, browsers, the SMS composer, the
 * clipboard or app-level UI calls on the static BwzApplication.activity. Context fields are filled
 * lazily on the first execute call, so every helper that reads mContext or myapp depends on
 * execute having run first. Only three actions send a result back through the stored callback,
 * each with the callback kept open.
 */
package com.renbelia.newsapp.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.data.JsonChanges;
import com.renbelia.newsapp.data.ShareModel;
import com.renbelia.newsapp.ui.ChoiceEnvelopeActivity;
import com.renbelia.newsapp.utils.T;
import com.renbelia.newsapp.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginJavaScript extends CordovaPlugin{
    private static final String TAG = "PluginJavaScript";
    /**
     * Overwritten on every execute call, so a reply always goes to the most recent caller's
     * callback.
     */
    public CallbackContext callbackContext;
    private BwzApplication myapp;
    private ShareModel sharmodel;
    /**
     * Stays null until the first execute call runs init; the toasts, install checks, version
     * lookup and push client id all read it.
     */
    private Context mContext;
    private String picurl;
    byte[] pictype;
    /**
     * mShareAction and mShareListener are replaced on every share or panel request and are only
     * touched inside UI-thread runnables.
     */
    private ShareAction mShareAction;
    private String shareJson;
    private UMShareListener mShareListener;

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results from activities started by the share SDK back to it, so its listener can
        // report success, error or cancel.
        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public boolean execute(String action, JSONArray args,final CallbackContext callbackContext) throws JSONException {
        // Becomes false for an unknown action or too few arguments; Cordova treats a false return
        // as an unrecognised action.
        boolean run=true;
        this.callbackContext=callbackContext;
        // Runs only once, because init sets mContext and later calls skip this branch.
        if (mContext==null)
            init();
        if(action.equals("fenxianwx")){
            fenxianwx(args.getString(0));
        }else if(action.equals("fenxiangqqhy")){
            fenxiangqqhy(args.getString(0));
        }else if(action.equals("fenxiangqqkj")){
            fenxiangqqkj(args.getString(0));
        }else if(action.equals("fenxiangxlwb")){
            fenxiangxlwb(args.getString(0));
        }else if(action.equals("fenxiangtxwb")){
            fenxiangtxwb(args.getString(0));
        }else if (action.equals("openwx")){
            openwx();
        }else if(action.equals("isInstallAPK")){
            boolean installed =isInstallAPK(args.getString(0));
            // The boolean is sent as the string "true" or "false", and keepCallback leaves the JS
            // callback registered after this reply.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,installed+"");
            pluginResult.setKeepCallback(true);
            this.callbackContext.sendPluginResult(pluginResult);
        }else if(action.equals("startUCbrowser")){
            startUCbrowser(args.getString(0));
        }else if (action.equals("startQQbrowser")){
            startQQbrowser(args.getString(0));
        }else if (action.equals("startDefaultbrowser")){
            startDefaultbrowser(args.getString(0));
        }else if (action.equals("copyText")){
            copyText(args.getString(0));
        }else if (action.equals("getAppVersion")){
            String version=getAppVersion();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,version+"");
            pluginResult.setKeepCallback(true);
            this.callbackContext.sendPluginResult(pluginResult);
        }else if (action.equals("androidShareText")){
            androidShareText(args.getString(0));
        }else if (action.equals("androidShareImage")){
            androidShareSingleImage(args.getString(0));
        }else if (action.equals("androidShareImages")) {
            // The whole args array is passed, because every entry is treated as one image path.
            androidShareMultipleImage(args);
        }else if (action.equals("androidShareTxtAndImage")){
            // Needs both text and image path; with fewer than two arguments it shows a
            // parameter-error toast and returns false.
            if (args.length()<2){
                Toast.makeText(mContext,"分享图片加文字，参数传递不正确！",Toast.LENGTH_SHORT).show();
                run=false;
            }else {
                androidShareImgAndTxt(args.getString(0),args.getString(1));
            }
        }else if (action.equals("showSharePanel")) {
            // With an empty array nothing is shown except the error message, and false is
            // returned.
            if (args.length()<1) {
                T.showShort(mContext,"分享参数传递不正确！");
                run =false;
            }else{
                showSharePanel(args);
            }
        }else if(action.equals("openqq")){
            openqq();
        }else if (action.equals("openweibo")){
            openweibo();
        }else if (action.equals("push_clientid")){
            // The push client id is sent unchanged, with the callback kept open like the other
            // value-returning actions.
            String cid =getAppClientId();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,cid);
            pluginResult.setKeepCallback(true);
            this.callbackContext.sendPluginResult(pluginResult);
        }else if(action.equals("tab")){
            tab(args.getInt(0));
        }else if(action.equals("dot")){
            dot(args.getInt(0),args.getString(1));
        }else if(action.equals("login")){
            login_view(args.getString(0),args.getInt(1));
        }else if(action.equals("hide_detail")){
            hide_detail();
        }else if(action.equals("logout")){
            logout();
        }else if(action.equals("to_sms")){
            // The phone number is optional; with only one argument the empty string is passed on.
            String txt =args.getString(0);
            String mob ="";
            if(args.length()>1){
                mob=args.getString(1);
            }
            toSms(txt,mob);
        }else if(action.equals("enable_my_refresh")){
            enableMyRefresh(args.getInt(0));
        }else if(action.equals("goToCompentRedpacket")){
            //打开红包列表
            BwzApplication.activity.startActivity(new Intent(BwzApplication.activity,ChoiceEnvelopeActivity.class));
        }else{
            run =false;
        }
        return run;
    }
    /**
     * Any value other than 1 turns pull-to-refresh off, e.g. 0 or 2 both disable it.
     */
    private void enableMyRefresh(final int enable){
        // Cordova does not call execute on the UI thread, so view changes here and in the helpers
        // below are posted with runOnUiThread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.adapter.myFragment.swipeLayout.setEnabled(enable == 1);
            }
        });
    }
    private void tab(final int tabindex){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.setTab(tabindex);
            }
        });
    }
    private void dot(final int tabindex,final String dotString){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.setDot(tabindex,dotString);
            }
        });
    }
    private void login_view(final String uName,final int uId){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.login(uName,uId);
            }
        });
    }
    private void hide_detail(){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.hideDetail();
            }
        });
    }
    private void logout(){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BwzApplication.activity.logout();
            }
        });
    }
    private void toSms(String txt,String mobile){
        // With an empty mobile the URI becomes "smsto:", which opens the composer with no
        // recipient filled in.
        Uri uri=Uri.parse("smsto:"+mobile);
        Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
        intent.putExtra("sms_body",txt);
        BwzApplication.activity.startActivity(intent);
    }
    private void init(){
        // The activity serves as the Context, and its application context is cast to
        // BwzApplication for the clipboard service.
        this.mContext =cordova.getActivity();
        this.myapp = (BwzApplication) cordova.getActivity().getApplicationContext();
    }
    /**
     * 微信朋友圈分享
     */
    public void fenxianwx(String jsonString) {
        // Each of the four share actions only chooses the SHARE_MEDIA target and hands the page
        // JSON to share.
        share(jsonString, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * QQ好友分享
     */
    public void fenxiangqqhy(String jsonString) {
        share(jsonString, SHARE_MEDIA.QQ);
    }

    /**
     * QQ空间分享
     */
    public void fenxiangqqkj(String jsonString) {
        share(jsonString, SHARE_MEDIA.QZONE);
    }

    /**
     * 新浪微博分享
     */
    public void fenxiangxlwb(String datastr) {
        share(datastr, SHARE_MEDIA.SINA);
    }

    /**
     * 按网页的分享JSON分享到指定平台
     */
    private void share(String json, final SHARE_MEDIA platform) {
        // The JSON is parsed into a ShareModel first; on any Throwable the error is logged and
        // nothing is shared.
        try {
            sharmodel = JsonChanges.getsharJson(json);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            return;
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShareListener = new CustomShareListener(cordova.getActivity());
                // Title, description, target URL and picture all come from the parsed ShareModel,
                // and the new CustomShareListener receives the outcome.
                mShareAction = new ShareAction(cordova.getActivity()).setPlatform(platform)
                        .withTitle(sharmodel.getTitle()).withText(sharmodel.getDescription())
                        .withTargetUrl(sharmodel.getUrl()).withMedia(new UMImage(cordova.getActivity(), sharmodel.getPic()))
                        .setCallback(mShareListener);
                mShareAction.share();
            }
        });
    }

    /**
     * 腾讯微博分享
     */
    public void fenxiangtxwb(String datastr) {
        // This action never shares; it only passes a notice string to T.showShort.
        T.showShort(mContext, "腾讯微博暂时不支持分享");
    }


    /**
     * 打开微信
     */
    public void openwx(){
        // Builds an explicit launcher intent for the component in package com.tencent.mm, started
        // in a new task.
        Intent intent=new Intent();
        ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        // Request code 0 sends any result to this plugin's onActivityResult, which forwards it to
        // UMShareAPI.
        cordova.startActivityForResult(this, intent, 0);
    }

    /**
     * 打开微博
     */
    public void openweibo(){
        Intent intent=new Intent();
        // Same launcher intent as openwx, but aimed at the com.sina.weibo splash activity.
        ComponentName cmp=new ComponentName("com.sina.weibo", "com.sina.weibo.SplashActivity");

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        cordova.startActivityForResult(this, intent, 0);
    }

    public void openqq() {

        Intent intent=new Intent();
        // Same launcher intent pattern, aimed at the com.tencent.mobileqq splash activity.
        ComponentName cmp=new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.SplashActivity");

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        cordova.startActivityForResult(this, intent, 0);

    }

    /**
     * 查看手机是否安装相应应用
     */
    public boolean isInstallAPK(String packName){
        // Delegates to Utils.checkApkExist with the package name given by the page.
        return Utils.checkApkExist(mContext, packName);
    }

    /**
     * 打开uc浏览器
     */
    public void startUCbrowser(String weburl){
        // The install check comes first; when the package is missing only a toast is shown and no
        // intent is sent.
        boolean isinstall= Utils.checkApkExist(mContext, "com.UCMobile");
        if (!isinstall){
            Toast.makeText(mContext,"未安装UC浏览器",Toast.LENGTH_SHORT).show();
        }else{
            Intent intent=new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(weburl);
            intent.setData(content_url);
            // setClassName pins the VIEW intent to this one browser activity instead of letting
            // the system pick a handler.
            intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
            cordova.startActivityForResult(this, intent, 0);
        }
    }

    /**
     * 打开qq浏览器
     */
    public void startQQbrowser(String weburl){
        boolean isinstall= Utils.checkApkExist(mContext, "com.tencent.mtt");
        if (!isinstall){
            Toast.makeText(mContext,"未安装QQ浏览器",Toast.LENGTH_SHORT).show();
        }else{
            Intent intent=new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(weburl);
            intent.setData(content_url);
            // Same pattern as startUCbrowser, with package com.tencent.mtt.
            intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
            cordova.startActivityForResult(this, intent, 0);
        }
    }
    /**
     * 使用手机默认的浏览器
     */
    public void startDefaultbrowser(String weburl){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri url = Uri.parse(weburl);
        intent.setData(url);
        // Without a component or class name, the system resolves which app handles the VIEW URL.
        cordova.startActivityForResult(this, intent, 0);
    }
    /**
     * 剪贴板复制
     */
    @SuppressLint("NewApi")
    public void copyText(String text){
        // Uses the application context from init, so this depends on execute having run at least
        // once.
        ClipboardManager cm = (ClipboardManager)myapp.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", text);
        cm.setPrimaryClip(mClipData);
    }


    /**
     * @Description 获取本地软件版本号
     */
    public String getAppVersion(){
        String currentVerName="";
        String packageName=mContext.getPackageName();
        try {
            // On NameNotFoundException the stack trace is printed and the empty string is returned
            // as the version.
            currentVerName= mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVerName;
    }

    /**
     * 调用手机分享功能，分享文字
     */
    public void androidShareText(String txt){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,txt);
        shareIntent.setType("text/plain");
        // Wrapping the intent in createChooser makes the system always show the app picker, titled
        // by the given string.
        cordova.startActivityForResult(this, Intent.createChooser(shareIntent, "分享到"), 0);
    }


    /**
     * 调用友盟分享面板
     */
    public void showSharePanel(final JSONArray array)throws JSONException{
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShareListener = new CustomShareListener(cordova.getActivity());
                try {
                    // The first array element serves as both text and title; SHARE_MEDIA.MORE adds
                    // an entry for further targets.
                    mShareAction = new ShareAction(cordova.getActivity())
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                                    SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE).withText(array.getString(0))//分享内容
                            .withTitle(array.getString(0))//分享标题
                            .setCallback(mShareListener);//回调监听器
                    // The optional second element is attached as an image only when it is
                    // non-empty and begins with "http"; any other value is ignored.
                    if (array.length() > 1) {
                        String img = array.getString(1);
                        if (!TextUtils.isEmpty(img) && img.startsWith("http")) {
                            UMImage uimg = new UMImage(cordova.getActivity(), img);
                            mShareAction.withMedia(uimg);
                        }
                    }
                    // The optional third element becomes the target URL under the same rule, e.g.
                    // a value that does not begin with "http" is dropped and the panel opens
                    // without a link.
                    if (array.length() > 2) {
                        String url = array.getString(2);
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            mShareAction.withTargetUrl(url);
                        }
                    }
                    // open() shows the platform panel rather than sharing directly, unlike
                    // share().
                    mShareAction.open();
                }catch (JSONException e){
                    Log.e(TAG,e.toString());
                }
            }
        });

    }
    /**
     * Reports the outcome of a share as a short message through T, and holds the activity only
     * weakly so a pending share does not keep it in memory.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compared by enum name, so WEIXIN_FAVORITE gets its own message and not the generic
            // success text.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                T.showShort(mActivity.get(),  " 收藏成功");
            }else{
                // No success message is shown for MORE and the other listed platforms; any
                // platform not listed gets one.
                if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS  && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR &&  platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.LINKEDIN
                        && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE){
                    T.showShort(mActivity.get(), " 分享成功");
                }
            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult; the throwable's message is logged only
            // when the listed platforms are not involved.
            if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS  && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR &&  platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE){
                T.showShort(mActivity.get(), " 分享失败");
                if(t != null){
                    Log.d("throw","throw:"+t.getMessage());
                }
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation is reported for every platform, with no exclusion list.
            T.showShort(mActivity.get(),  " 分享取消");
        }
    }
    /**
     * 调用手机分享功能，分享文字和图片
     */
    public void androidShareImgAndTxt(String txt,String imgurl){
        if(imgurl.startsWith("file://")){
            imgurl=imgurl.replace("file://","");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An empty path sends text only, with type text/plain.
        if (imgurl == null || imgurl.equals("")) {
            intent.setType("text/plain");
        } else {
            File file = new File(imgurl);
            // A path that does not exist or is not a regular file also falls back to text only; an
            // existing file is attached as EXTRA_STREAM with type image/jpg.
            if (file == null || !file.exists() || !file.isFile()) {
                intent.setType("text/plain");
            } else {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        // The same text goes into both subject and body, so targets that read only one of them
        // still receive it.
        intent.putExtra(Intent.EXTRA_SUBJECT, txt);
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.startActivityForResult(this, Intent.createChooser(intent, "分享到"), 0);
    }
    public void androidShareSingleImage(String imageurl){
        if(imageurl.startsWith("file://")){
            imageurl=imageurl.replace("file://","");
        }
        Uri imageUri = Uri.fromFile(new File(imageurl));
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        cordova.startActivityForResult(this, Intent.createChooser(shareIntent, "分享到"), 0);
    }
    public void androidShareMultipleImage(JSONArray arr){
        // Collects one file URI per array entry for the EXTRA_STREAM list.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();  //图片
        String imagePath;
        // An entry that fails to read as a string is logged and skipped while the other entries
        // are still added; an empty array sends an empty list.
        for(int i =0;i<arr.length();i++){
            try{
                imagePath=arr.getString(i);
                if(imagePath.startsWith("file://")){
                    imagePath=imagePath.replace("file://","");
                }
                imageUris.add(Uri.fromFile(new File(imagePath)));
            }catch (JSONException ex) {
                Log.e("ERROR",ex.toString());
            }
        }
        Intent shareIntent = new Intent();
        // ACTION_SEND_MULTIPLE together with putParcelableArrayListExtra lets the target receive
        // all the URIs at once.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        cordova.startActivityForResult(this, Intent.createChooser(shareIntent, "分享到"), 0);
    }

    public String  getAppClientId(){
       // Returns the client id from the PushManager singleton for the activity context set in
       // init.
       return  PushManager.getInstance().getClientid(mContext);
    }
}
