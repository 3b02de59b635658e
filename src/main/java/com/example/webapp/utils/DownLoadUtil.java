/*
 * Passes a link taken from a page, together with the stored context, to
 * UpdateAppDailog.showUpdateDialog.
 */
package com.example.webapp.utils;

import android.content.Context;

/**
 * 网页里的下载链接：弹出下载对话框，下载后安装
 */
public class DownLoadUtil {
	private Context mContext;

	public DownLoadUtil(Context context) {
		mContext = context;
	}

	public void downLoad(String url) {
		UpdateAppDailog.showUpdateDialog(mContext, url);
	}
}
