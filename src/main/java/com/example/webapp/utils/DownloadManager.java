/*
 * Fetches a URL over HTTP into a file path. It returns the file on success, and null on a non-200
 * status or any exception. Progress goes into the static Constant counters. An optional Handler
 * receives message 1 after each chunk so it can read them.
 */
package com.example.webapp.utils;

import android.os.Handler;

import com.example.webapp.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，进度记在 Constant.g_FileLen / Constant.g_DownloadFileLen
 */
public class DownloadManager {

	/**
	 * @return 下载好的文件，失败时为 null
	 */
	public static File download(String url, String path, Handler handler) {
		Constant.g_DownloadFileLen = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read time out after 10 seconds; a timeout lands in the catch and
			// yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// getContentLength returns -1 when the server sends no length, so g_FileLen can be -1
			// while bytes still arrive.
			Constant.g_FileLen = conn.getContentLength();
			File file = new File(path);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					Constant.g_DownloadFileLen += len;
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
