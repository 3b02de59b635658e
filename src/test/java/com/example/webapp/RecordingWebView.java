/*
 * Robolectric shadow for WebView that counts loadUrl and reload calls and keeps the last download
 * listener set, so tests can check navigation or simulate a download.
 */
package com.example.webapp;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow: Robolectric's WebView shadow, also counting loads and reloads and keeping the
 * download listener.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public int loads;
    public int reloads;
    public DownloadListener downloadListener;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads++;
        // Delegates so ShadowWebView still records the last loaded URL.
        super.loadUrl(url);
    }

    @Implementation
    protected void reload() {
        // Counts only; ShadowWebView's reload is not called.
        reloads++;
    }

    @Implementation
    protected void setDownloadListener(DownloadListener listener) {
        // Only the latest listener is kept, and tests call onDownloadStart on it to act as a
        // tapped download link.
        downloadListener = listener;
    }
}
