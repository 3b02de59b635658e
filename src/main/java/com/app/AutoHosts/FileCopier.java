/*
 * Copies one file over another on a background thread, then on the main thread reports the outcome
 * through HostManager.messageCall and starts the next queued task. doInBackground chooses between
 * a plain stream copy and a copy through a root shell by comparing the target with SYSTEM_HOSTS.
 * Any IOException or InterruptedException becomes false. source and target are kept in fields so
 * onPostExecute can name them in its failure message. editType only chooses which success message
 * is shown.
 */
package com.app.AutoHosts;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies input[0] over input[1]. The system hosts file sits on the read-only system partition,
 * so a copy into it runs as root through su.
 */
public class FileCopier extends AsyncTask<String, Void, Boolean> {
    private final static String SYSTEM_HOSTS = "/system/etc/hosts";
    private final Context mContext;
    private final int editType;
    private String source;
    private String target;

    public FileCopier(Context context, int editType) {
        mContext = context;
        this.editType = editType;
    }

    @Override
    protected Boolean doInBackground(String... input) {
        // At least two arguments are required; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown, and the catch below does not cover it.
        source = input[0];
        target = input[1];
        try {
            // Only an exact string match selects the root path. Any other spelling of the same
            // file, such as one with a doubled slash, goes through copy() and ordinary file
            // permissions.
            if (SYSTEM_HOSTS.equals(target)) {
                return copyAsRoot();
            }
            copy();
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Streams in 4096-byte chunks. The nested finally blocks close the output before the input,
     * and they close the input even when opening the output throws.
     */
    private void copy() throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private boolean copyAsRoot() throws IOException, InterruptedException {
        // A failed remount alone does not stop the copy: /system may already be writable.
        String command = "mount -o remount,rw /system; cat '" + source + "' > '" + target + "'";
        // The result is su's exit status; 0 counts as success. For a command list this is normally
        // the status of the last command, the cat redirect. waitFor blocks this background thread
        // until the shell exits.
        Process su = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
        return su.waitFor() == 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On false, the remaining queued tasks do not run.
        if (!result) {
            HostManager.messageCall.messageCallFail("Copying " + source + " to " + target + " failed.");
            return;
        }
        if (SYSTEM_HOSTS.equals(target)) {
            // editType 2 selects the revert message and every other value reports an update.
            // Copies to any other target post no message before moving on.
            HostManager.messageCall.messageCall(editType == 2 ? "Hosts file reverted." : "Hosts file updated.");
        }
        HostManager.init(mContext).doNextTask();
    }
}
