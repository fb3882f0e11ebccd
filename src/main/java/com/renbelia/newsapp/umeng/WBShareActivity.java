/*
 * Reuses the Umeng Weibo share callback activity unchanged.
 */
package com.renbelia.newsapp.umeng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
