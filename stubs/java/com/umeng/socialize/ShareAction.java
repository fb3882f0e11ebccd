// Stand-in for the Umeng share SDK's ShareAction, written for this project: open() hands the
// title, text and link to the system share chooser and reports the share as done through it
// (SHARE_MEDIA.MORE); share() does the same for the platform set with setPlatform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    // The system chooser lists the installed apps itself; the platforms and image are only kept.
    private SHARE_MEDIA[] displayList;
    private UMImage media;
    private String title;
    private String text;
    private String targetUrl;
    private UMShareListener callback;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        String body = text == null ? "" : text;
        if (!TextUtils.isEmpty(targetUrl)) {
            body = TextUtils.isEmpty(body) ? targetUrl : body + " " + targetUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(send, "分享到"));
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    public void share() {
        open();
    }
}
