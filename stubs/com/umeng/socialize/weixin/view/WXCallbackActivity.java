package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the share SDK's WeChat callback screen (the SDK is not served): a plain Activity.
 */
public class WXCallbackActivity extends Activity {
}
