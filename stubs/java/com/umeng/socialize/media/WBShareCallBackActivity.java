// Stand-in for the Umeng share SDK's WBShareCallBackActivity, written for this project: the screen
// Weibo returns to after a share; with no Weibo share here it has nothing to report and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
