/*
 * Holds the current video's name and address as static strings.
 */
package com.ralviria.media.widget;

/**
 * 常量
 */
public class Constant {
    public static String VIDEONAME="";//视频名称
    public static String URL="";//视频地址
}
