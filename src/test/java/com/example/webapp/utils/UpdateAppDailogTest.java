/*
 * Drives UpdateAppDailog from a real IndexActivity with RecordingWebView installed, checking that
 * an APK from a local server downloads behind a progress dialog that closes at 100%. The installer
 * must then open on temp.apk in external storage holding the same bytes. Downloads start either
 * directly or through the WebView's download listener. With no SD card, or when the download
 * fails, no installer may be started.
 */
package com.example.webapp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.example.webapp.IndexActivity;
import com.example.webapp.LocalServer;
import com.example.webapp.RecordingWebView;
import com.example.webappmgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UpdateAppDailogTest {
    /**
     * Random payload so the saved file can be compared byte for byte.
     */
    private final byte[] apk = new byte[300_000];
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Seed 7 makes the payload the same on every run.
        new Random(7).nextBytes(apk);
        server = new LocalServer();
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Mounted by default; the no-SD-card test overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Waits until the dialog is gone; returns the percentage it showed. */
    private static String awaitDialogClosed(Dialog dialog) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each round
        // so progress updates and the dismissal posted there run.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // The text view is still readable after dismissal, so the last percentage shown can be
        // checked.
        return ((TextView) dialog.findViewById(R.id.download_prosses)).getText().toString();
    }

    private void assertInstallerOpened() throws Exception {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The file is expected at temp.apk directly in the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "temp.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateDialogDownloadsWithProgressThenInstalls() throws Exception {
        UpdateAppDailog.showUpdateDialog(activity, server.serve("/app.apk", 200, apk));
        assertEquals("100%", awaitDialogClosed(ShadowDialog.getLatestDialog()));
        assertInstallerOpened();
    }

    @Test
    public void downloadLinkInATabOpensTheSameDialog() throws Exception {
        String url = server.serve("/game.apk", 200, apk);
        // Shadow.extract gives the RecordingWebView behind webview_five, whose download listener
        // IndexActivity set during setup.
        RecordingWebView webView = Shadow.extract(activity.findViewById(R.id.webview_five));
        // Arguments are URL, user agent, an empty content disposition, MIME type and content
        // length.
        webView.downloadListener.onDownloadStart(url, "agent", "", "application/vnd.android.package-archive", apk.length);
        assertEquals("100%", awaitDialogClosed(ShadowDialog.getLatestDialog()));
        assertInstallerOpened();
    }

    @Test
    public void withoutAnSdCardOnlyAToastShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateAppDailog.showUpdateDialog(activity, server.serve("/app.apk", 200, apk));
        // The toast must carry this exact text, and no installer may start.
        assertEquals("sd卡不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadsInstallNothing() throws Exception {
        // Covers an HTTP 404 and a string that is not a URL; each must still close the dialog.
        for (String url : new String[]{server.serve("/gone.apk", 404, new byte[0]), "not a url"}) {
            UpdateAppDailog.showUpdateDialog(activity, url);
            awaitDialogClosed(ShadowDialog.getLatestDialog());
            // getNextStartedActivity removes what it returns, so each round sees only its own
            // activity.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
