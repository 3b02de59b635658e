/*
 * Shows a non-cancelable dialog with a percentage label while an APK downloads on a background
 * thread to "temp.apk" on external storage. DownloadManager.download gets a Handler made here;
 * message what 1 recomputes the percentage from Constant.g_DownloadFileLen and Constant.g_FileLen.
 * When the download returns a file, AppUtils installs it, and the dialog is dismissed either way.
 * Without mounted external storage only a toast is shown.
 */
package com.example.webapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.example.webapp.Constant;
import com.example.webappmgame.R;

import java.io.File;

public class UpdateAppDailog {

    public static void showUpdateDialog(final Context context, final String apkUrl) {
        final AlertDialog  updateDialog = new AlertDialog.Builder(context).create();
        updateDialog.show();
        updateDialog.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dailog_message_info, null);

        final TextView download_prosses =(TextView) view.findViewById(R.id.download_prosses);

        Window window = updateDialog.getWindow();
        //居中
        window.setGravity(Gravity.CENTER);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(view);

        // Created without a Looper argument, so it binds to the calling thread's looper; the
        // method must be called from a looper thread such as the UI thread, where the label
        // updates then run.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            break;
                        case 1:
                            // Multiplying by 100 before dividing keeps integer division from
                            // truncating: 250 of 1000 bytes gives 25000/1000 = 25%.
                            int percent = (int)((Constant.g_DownloadFileLen*100)/Constant.g_FileLen);
                            download_prosses.setText(percent + "%");
                            break;
                    }
                }
            }
        };
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new Thread() {
                @Override
                public void run() {
                    File f = new File(Environment.getExternalStorageDirectory(), "temp.apk");
                    // Blocks this background thread until the download ends, posting progress
                    // through handler meanwhile.
                    File file = DownloadManager.download(apkUrl, f.getAbsolutePath(), handler);
                    if(file != null) {
                        AppUtils.installApplication(context.getApplicationContext(), file);
                    }
                    updateDialog.dismiss();
                }
            }.start();
        } else {
            Toast.makeText(context.getApplicationContext(), "sd卡不可用", Toast.LENGTH_LONG).show();
        }
    }

}
