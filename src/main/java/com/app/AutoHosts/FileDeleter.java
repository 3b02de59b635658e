/*
 * Deletes one file off the main thread and, on success, advances the shared HostManager task
 * chain.
 */
package com.app.AutoHosts;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class FileDeleter extends AsyncTask<String, Void, Boolean> {
    private final static String TAG = FileDeleter.class.getSimpleName();
    private static Context mContext;

    public FileDeleter(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... input) {
        File fileToDelete = new File(input[0]);
        // A path that is not a regular writable file counts as success, so a missing file never
        // stops the chain.
        if (fileToDelete == null || (!fileToDelete.isFile() || !fileToDelete.canWrite())) {
            return true;
        }
        return fileToDelete.delete();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // On a failed delete nothing is called, so the remaining queued tasks are left
            // waiting.
            HostManager.init(mContext).doNextTask();
        }
    }
}
