/*
 * Chooses a root directory for files: external storage when its state is MEDIA_MOUNTED, otherwise
 * the device data directory, always with a trailing slash.
 */
package com.example.webapp.ask;

import android.os.Environment;

public class CommonUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 有SD卡时为SD卡根目录，否则为手机的数据目录，以 / 结尾
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/";
		}
	}
}
