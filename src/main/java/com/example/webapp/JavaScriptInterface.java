/*
 * Holds the object that pages call under the name JSInterface, and a helper that removes that name
 * from a WebView once a URL's host differs from the start URL's host.
 */
package com.example.webapp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 提供给网页js调用的本地对象
 */
public class JavaScriptInterface {
	private Context mContext;

	public JavaScriptInterface(Context context) {
		mContext = context;
	}

	/**
	 * 链接离开起始网页的站点时去掉本地对象，其他站点的网页不能再调用本地方法
	 */
	public static void removeOnOtherSite(WebView view, String url, String startUrl) {
		// Hosts are compared exactly, so a host with or without a www prefix counts as another
		// site; two null hosts count as equal.
		if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(startUrl).getHost())) {
			view.removeJavascriptInterface("JSInterface");
		}
	}
}
