/*
 * Builds the save directory path under CommonUtil's root; only the SD-card branch adds a trailing
 * slash.
 */
package com.example.webapp.ask;

public class FileManager {
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.sampledev/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.sampledev/files";
		}
	}
}
