/*
 * Robolectric tests of TwoNewPageActivity and ThreeNewPageActivity and of the screens that follow
 * them. openPage calls a page class's static open(Context, String) by reflection from a real home
 * screen, then starts the activity from the intent that call produced. The stored isFrist value
 * decides where a closed page leads: the guide on first start, otherwise IndexActivity. nextScreen
 * polls because that next screen starts after a delay.
 */
package com.example.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.webapp.wxapi.WXEntryActivity;
import com.example.webappmgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    private static final String URL = "http://mgame.6a.com/news/1";

    /** Opens the page screen the way the app does, from the home screen. */
    private Activity openPage(Class<? extends Activity> page) throws Exception {
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Reflection lets one helper serve both page classes; it requires each to declare a public
        // static open(Context, String).
        page.getMethod("open", Context.class, String.class).invoke(null, home, URL);
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // intent or null.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static ShadowWebView webView(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_five));
    }

    private static String receiveTitle(Activity page, String title) {
        // Feeds a title through the page's chrome client and returns what the title bar then
        // shows.
        webView(page).getWebChromeClient().onReceivedTitle((WebView) page.findViewById(R.id.webview_five), title);
        return ((TextView) page.findViewById(R.id.title_text_view)).getText().toString();
    }

    /** Waits for the page screen's delayed start of the next screen. */
    private static Intent nextScreen(Activity page) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about five seconds. Each round drains the main looper so work
        // handed to it can run; returns null if nothing started.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Writes the same preferences file and key that GuideActivity writes, which decides the
     * first-start branch before a page opens.
     */
    private static void setFirstStart(boolean first) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("isFrist", first).commit();
    }

    @Test
    public void pageScreenShowsTheUrlAndLeavesToTheGuideFirstThenHome() throws Exception {
        Activity page = openPage(TwoNewPageActivity.class);
        assertEquals(URL, webView(page).getLastLoadedUrl());
        // A page opened through open shows an empty title even when the page reports one; the next
        // test shows that TYPE 0 displays it.
        assertEquals("", receiveTitle(page, "新闻"));

        page.findViewById(R.id.back_layout).performClick();
        assertTrue(page.isFinishing());
        // The close finishes the page at once but starts nothing yet; the next screen arrives
        // later.
        assertNull(shadowOf(page).getNextStartedActivity());
        // Fresh test preferences hold no isFrist, so the page treats this as a first start and
        // leads to the guide.
        Intent guide = nextScreen(page);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.btn_experience).performClick();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("isFrist", true));
        assertEquals(IndexActivity.class.getName(),
                shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guideScreen.isFinishing());

        // The guide has now stored isFrist as false, so closing this second page leads straight to
        // IndexActivity.
        Activity again = openPage(ThreeNewPageActivity.class);
        again.findViewById(R.id.close_view).performClick();
        assertTrue(again.isFinishing());
        assertEquals(IndexActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void titleShowsThePageTitleOnlyForTypeZero() {
        // Built directly rather than through open, so that TYPE can be set to 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeNewPageActivity.class)
                .putExtra("URL", URL).putExtra("TYPE", 0);
        Activity page = Robolectric.buildActivity(ThreeNewPageActivity.class, intent).setup().get();
        assertEquals("新闻", receiveTitle(page, "新闻"));
    }

    @Test
    public void backArrowGoesBackInThePageBeforeLeaving() throws Exception {
        // Not a first start, so leaving leads to IndexActivity rather than the guide.
        setFirstStart(false);
        Activity page = openPage(TwoNewPageActivity.class);
        // Two history entries give the back arrow one step to go back before it closes the screen.
        webView(page).pushEntryToHistory(URL);
        webView(page).pushEntryToHistory(URL + "/more");
        page.findViewById(R.id.back_layout).performClick();
        assertEquals(1, webView(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.back_layout).performClick();
        assertTrue(page.isFinishing());
        assertEquals(IndexActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void linksToOtherSitesLoseTheBridge() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{TwoNewPageActivity.class, ThreeNewPageActivity.class}) {
            Activity page = openPage(screen);
            WebView view = page.findViewById(R.id.webview_five);
            assertTrue(webView(page).getWebViewClient().shouldOverrideUrlLoading(view, URL + "/more"));
            assertNotNull(webView(page).getJavascriptInterface("JSInterface"));
            // The return value is not checked for the other host; the test only checks that the
            // link loaded in this WebView and that the bridge is gone.
            webView(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://ads.example.test/");
            assertEquals("http://ads.example.test/", webView(page).getLastLoadedUrl());
            assertNull(webView(page).getJavascriptInterface("JSInterface"));
        }
    }

    @Test
    public void closeFinishesTheOpenPage() throws Exception {
        Activity two = openPage(TwoNewPageActivity.class);
        // close is static, so it finds the open page on its own; it is called once for each class.
        TwoNewPageActivity.close();
        assertTrue(two.isFinishing());
        Activity three = openPage(ThreeNewPageActivity.class);
        ThreeNewPageActivity.close();
        assertTrue(three.isFinishing());
    }

    @Test
    public void shareCallbackScreensOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Class<? extends Activity> screen : new Class[]{WBShareActivity.class, WXEntryActivity.class}) {
            // getActivityInfo throws when the class is not declared in the manifest, so a missing
            // declaration fails the test before the screen is started.
            assertNotNull(context.getPackageManager().getActivityInfo(new ComponentName(context, screen), 0));
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Started with no extras, each screen must stay open after setup rather than finish
            // itself.
            assertFalse(activity.isFinishing());
        }
    }
}
