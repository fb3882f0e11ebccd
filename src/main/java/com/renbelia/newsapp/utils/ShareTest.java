/*
 * Opens the Umeng share panel for a content id, offering the five targets set in setDisplayList,
 * and reports the outcome with a short toast. initShare must run before showShareDialg, because it
 * builds the listener the panel is given; otherwise the field is still null when it is passed to
 * setCallback.
 */
package com.renbelia.newsapp.utils;

import android.app.Activity;
import android.content.Context;

import com.renbelia.newsapp.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 新闻、视频的分享面板
 */
public class ShareTest {
    private Context context;
    private UMShareListener shareListener;

    public ShareTest(Context context) {
        this.context = context;
    }

    public void initShare() {
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                T.showShort(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                T.showShort(context, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                T.showShort(context, "分享取消");
            }
        };
    }

    public void showShareDialg(String contentId) {
        // The link is the server base URL from resources followed by "/share/" and the id, so id
        // 42 gives the base URL plus "/share/42".
        String url = context.getString(R.string.api_server_url) + "/share/" + contentId;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        new ShareAction((Activity) context)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE)
                .withTitle("精彩内容分享")
                .withText("我发现了一篇精彩内容，快来看看吧")
                .withTargetUrl(url)
                .setCallback(shareListener)
                .open();
    }
}
