/*
 * Runs hosts-file operations as a chain of queued steps kept in one shared instance. getHosts,
 * setHosts and revertHosts each clear the queue, record an edit type, enqueue their steps and call
 * doNextTask, which takes one step and starts work for it. The chain moves on only when something
 * calls doNextTask again: FileDeleter does so after a successful delete, and copyHostsFromAssets
 * does so after writing its copy. Static fields hold the context, queue, instance and callback, so
 * every caller shares them.
 */
package com.app.AutoHosts;

import android.content.Context;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.http.util.ByteArrayBuffer;

public class HostManager {
    private static Queue<TASK> taskQueue = null;
    private final static DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private static Context mContext;
    private static HostManager hostManager;
    /**
     * Set by each entry point (0 get, 1 set, 2 revert) and passed to each FileCopier started
     * afterwards.
     */
    private int editType;
    public static MessageCall messageCall;
    public Boolean isEdit = false;
    /**
     * Used as the address for the DOWNLOAD_NEW_ENTRIES step, so it must be set before a chain
     * reaches that step.
     */
    public String hostUrl = "";
    public String version = "";

    /**
     * The instance and queue are made on the first call only; the context given then is kept, and
     * later calls ignore their argument.
     */
    public static HostManager init(Context context) {
        if (hostManager == null) {
            hostManager = new HostManager();
            mContext = context;
            taskQueue = new LinkedList<>();
        }
        return hostManager;
    }

    public void setCallBack(MessageCall callback) {
        messageCall = callback;
    }

    private boolean hasRoot() {
        return RootChecker.hasRoot();
    }

    public void getHosts() {
        editType = 0;
        // Clearing first drops any steps left from an earlier chain before the new ones are
        // queued.
        taskQueue.clear();
        addTask(TASK.BACKUP_ENTRIES);
        addTask(TASK.DOWNLOAD_NEW_ENTRIES);
        doNextTask();
    }

    public void setHosts() {
        taskQueue.clear();
        editType = 1;
        addTask(TASK.BACKUP_ENTRIES);
        addTask(TASK.DOWNLOAD_NEW_ENTRIES);
        addTask(TASK.LOAD_NEW_ENTRIES);
        doNextTask();
    }

    /**
     * Copies the backup over the system file, downloads entries, then removes the backup.
     */
    public void revertHosts() {
        taskQueue.clear();
        editType = 2;
        addTask(TASK.REVERT_ENTRIES);
        addTask(TASK.DOWNLOAD_NEW_ENTRIES);
        addTask(TASK.DELETE_BACKUP);
        doNextTask();
    }

    /**
     * After init the queue is a LinkedList, so steps run in the order added; a PriorityQueue would
     * instead hand them out in enum declaration order.
     */
    private void addTask(TASK nextTask) {
        if (taskQueue == null) {
            taskQueue = new PriorityQueue<>();
        }
        taskQueue.add(nextTask);
    }

    public File getWritableCacheDir() {
        return mContext.getCacheDir();
    }

    /**
     * Only the null case does anything; a given file is not read.
     */
    public void loadHostsFromFile(File hostFile) {
        /* Without a given file, copy the default hosts file from the assets */
        if (hostFile == null){
            try {
                copyHostsFromAssets();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // The chain stops here, so the caller is told, as a failed copy task does.
                messageCall.messageCallFail("Copying the default hosts failed: " + ioe.getMessage());
            }
        }
    }

    public void copyHostsFromAssets() throws IOException {
        // Reads the asset one byte at a time into a buffer that grows from 64 bytes, then writes
        // it whole to cache/hosts, replacing any earlier file.
        InputStream is = mContext.getAssets().open("hosts/hosts");
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(64);
        int current;
        while ((current = bis.read()) != -1) {
            baf.append((byte) current);
        }
        File f = new File(getWritableCacheDir(), "hosts");
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(baf.toByteArray());
        fos.flush();
        is.close();
        fos.close();

        // This copy runs on the calling thread, so the chain is continued here rather than by a
        // helper finishing.
        doNextTask();
    }

    public void doNextTask() {

        // An empty queue ends the chain without any message.
        if (taskQueue == null || taskQueue.peek() == null) {
            return;
        }
        // remove takes the head, so each call starts at most one step; a step without a case below
        // starts nothing and leaves the chain waiting.
        switch (taskQueue.remove()) {
            case BACKUP_ENTRIES:
                // Cache file names: hosts holds downloaded or default entries, hosts.bak the
                // backup, blank the one-line file.
                new FileCopier(mContext, editType).execute("/system/etc/hosts", getWritableCacheDir() + "/hosts.bak");
                break;
            case LOAD_NEW_ENTRIES:
                 new FileCopier(mContext, editType).execute(getWritableCacheDir() + "/hosts", "/system/etc/hosts");
                break;
            case DOWNLOAD_NEW_ENTRIES:
                 new WebFileDownloader(mContext, isEdit).execute(hostUrl);
                break;
            case REVERT_ENTRIES:
                File backupFile = new File(getWritableCacheDir(), "hosts.bak");
                // Without a backup, a one-line localhost file is written as hosts.bak so the
                // revert still has something to copy.
                if (backupFile == null || !backupFile.isFile()) {
                    addEntryToFile("127.0.0.1 localhost", "hosts.bak");
                }
                new FileCopier(mContext, editType).execute(getWritableCacheDir() + "/hosts.bak", "/system/etc/hosts");
                break;
            case DELETE_DOWNLOADED_ENTRIES:
                new FileDeleter(mContext).execute(getWritableCacheDir() + "/hosts");
                break;
            case DELETE_BACKUP:
                new FileDeleter(mContext).execute(getWritableCacheDir() + "/hosts.bak");
                break;
            case LOAD_BLANK_FILE:
                // Written on this thread before the copy starts, so the file exists when the
                // copier reads it.
                addEntryToFile("127.0.0.1 localhost", "blank");
                new FileCopier(mContext, editType).execute(getWritableCacheDir() + "/blank", "/system/etc/hosts");
                break;
            case COPY_HOSTS:
                loadHostsFromFile(null);
                break;
        }

    }

    /**
     * Replaces the whole cache file with the single string s, since the stream is opened without
     * append; failures are only logged, so callers cannot tell the file was not written.
     */
    public void addEntryToFile(String s, String fileName) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            /* Written to the cache dir, where the copy tasks read it from */
            fOut = new FileOutputStream(new File(getWritableCacheDir(), fileName));
            osw = new OutputStreamWriter(fOut);
            osw.write(s);
            osw.flush();
        } catch (Exception e) {
            Log.d("AutoHosts", "Creating blank hosts file error.");
        } finally {
            // The writer is closed before the stream it wraps; closeStream skips nulls and ignores
            // close errors.
            closeStream(osw);
            closeStream(fOut);
        }
    }

    private void closeStream(Closeable stream){
        try {
            if(stream != null){
                stream.close();
            }
        } catch (IOException ioe) {}
    }

    private enum TASK{
        BACKUP_ENTRIES,                 /* Get existing system hosts file */
        LOAD_NEW_ENTRIES,               /* Load downloaded entries into system hosts file */
        DOWNLOAD_NEW_ENTRIES,           /* Download new entries set */
        REVERT_ENTRIES,                 /* Load Restore file */
        DELETE_DOWNLOADED_ENTRIES,      /* Delete existing downloaded entries file, clean up */
        DELETE_BACKUP,                  /* Delete backup file */
        DISPLAY_SUCCESS_MESSAGE,        /* Backup, downloaded and loaded success message */
        DISPLAY_REVERT_MESSAGE,         /* Revert, finished message */
        CREATE_BLANK_FILE_,             /* Create blank file */
        LOAD_BLANK_FILE,                /* Load blank file, erasing current entries */
        COPY_HOSTS                      /* Copy default hosts from assets folder */
    }

    /**
     * messageCall carries status text and messageCallFail carries failures, such as the failed
     * copy of the default hosts.
     */
    public interface MessageCall {
        void messageCall(String message);
        void messageCallFail(String message);
    }

}
