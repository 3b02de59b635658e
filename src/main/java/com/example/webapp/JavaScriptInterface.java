package com.example.webapp;

import android.content.Context;

/**
 * 提供给网页js调用的本地对象
 */
public class JavaScriptInterface {
	private Context mContext;

	public JavaScriptInterface(Context context) {
		mContext = context;
	}
}
