/*
 * Runs as one step of a hosts chain. It fetches a URL into "hosts" in HostManager's writable cache
 * directory, or skips the fetch when isEdit is true. It then reports the failure and stops, or
 * posts a message and asks HostManager for its next task. DownloadManager.download returns null on
 * any failure, and that null becomes false here.
 */
package com.app.AutoHosts;

import android.content.Context;
import android.os.AsyncTask;

import com.example.webapp.utils.DownloadManager;

import java.io.File;

/**
 * Downloads input[0] into the cache "hosts" file. When isEdit is set, the caller has written its
 * own entries there, so nothing is downloaded.
 */
public class WebFileDownloader extends AsyncTask<String, Void, Boolean> {
    private final Context mContext;
    private final Boolean isEdit;

    public WebFileDownloader(Context context, Boolean isEdit) {
        mContext = context;
        this.isEdit = isEdit;
    }

    @Override
    protected Boolean doInBackground(String... input) {
        if (isEdit) {
            return true;
        }
        File hosts = new File(HostManager.init(mContext).getWritableCacheDir(), "hosts");
        // No Handler is passed, so the download's progress appears only in the Constant byte
        // counters.
        return DownloadManager.download(input[0], hosts.getAbsolutePath(), null) != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On false, the remaining queued tasks do not run.
        if (!result) {
            HostManager.messageCall.messageCallFail("Downloading the hosts file failed.");
            return;
        }
        if (!isEdit) {
            HostManager.messageCall.messageCall("New hosts file downloaded.");
        }
        HostManager.init(mContext).doNextTask();
    }
}
