/*
 * An empty subclass of Umeng's WBShareCallBackActivity that inherits all of its behaviour
 * unchanged.
 */
package com.example.webapp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
