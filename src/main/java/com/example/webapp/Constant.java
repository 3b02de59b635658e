/*
 * Process-wide static fields that other classes read and write directly: the per-tab loaded flags
 * and the byte counters that DownloadManager updates during a download.
 */
package com.example.webapp;

/**
 * 常量
 */
public class Constant {
	public static final int WEB_DISPLAY_LENGHT = 2000;//延迟多少毫秒后显示滚动圈
	public static boolean isOpenOneFragment = false;//各标签页是否已加载
	public static boolean isOpenTwoFragment = false;
	public static boolean isOpenThreeFragment = false;
	public static boolean isOpenFourFragment = false;
	public static boolean isOpenFiveFragment = false;
	/**
	 * Reset to 0 at the start of every download.
	 */
	public static long g_DownloadFileLen = 0;//已下载的字节数
	public static long g_FileLen = 0;//下载文件的总字节数
}
