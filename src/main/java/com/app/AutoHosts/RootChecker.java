/*
 * Reports root as available when a regular file named su exists in one of four fixed directories
 * or in any PATH entry; it never runs su.
 */
package com.app.AutoHosts;

import java.io.File;

/**
 * Looks for an su binary in the usual places of a rooted device and on the PATH.
 */
public class RootChecker {
    private final static String SU_DIRS = "/system/bin:/system/xbin:/sbin:/su/bin";

    public static boolean hasRoot() {
        String path = SU_DIRS + File.pathSeparator + System.getenv("PATH");
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "su").isFile()) {
                return true;
            }
        }
        return false;
    }
}
