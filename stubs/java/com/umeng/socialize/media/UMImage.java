// Stand-in for the Umeng share SDK's UMImage, written for this project: an image (by URL) to
// attach to a ShareAction.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
