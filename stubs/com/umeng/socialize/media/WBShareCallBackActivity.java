package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Stand-in for the share SDK's Weibo callback screen (the SDK is not served): a plain Activity.
 */
public class WBShareCallBackActivity extends Activity {
}
