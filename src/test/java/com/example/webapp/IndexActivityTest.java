/*
 * Robolectric tests of the home screen. RecordingWebView shadows each tab's WebView, so the tests
 * can check loads, reloads, back calls and history. Every test starts IndexActivity from the
 * launcher intent. Helpers find a tab's fragment by the tag that FragmentPagerAdapter assigns,
 * click tabs, and drain the main looper so that broadcasts and posted work run before each
 * assertion.
 */
package com.example.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.example.webappmgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class IndexActivityTest {
    /**
     * The expected start URL of each tab, in pager order; entries 1 and 3 are the same URL.
     */
    private static final String[] URLS = {"http://mgame.6a.com", "http://www.163.com",
            "http://www.douyu.com/directory/all", "http://www.163.com", "http://www.youku.com"};
    private static final int[] TABS = {R.id.index_one, R.id.index_two, R.id.index_three, R.id.index_four, R.id.index_five};
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    @Before
    public void startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher component is IndexActivity, so the tests exercise
        // the screen a device opens.
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(IndexActivity.class, launch).setup();
        activity = controller.get();
    }

    private WebView webView(int position) {
        // android:switcher:<pager id>:<position> is the tag that FragmentPagerAdapter gives each
        // fragment it adds. Every tab's layout uses the id webview_five for its WebView.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
                .getView().findViewById(R.id.webview_five);
    }

    private RecordingWebView shadow(int position) {
        return Shadow.extract(webView(position));
    }

    private void chooseTab(int position) {
        activity.findViewById(TABS[position]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pressBack() {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Clicks a link in the tab; the pages shown enter the WebView's history. */
    private void followLink(int position, String url) {
        RecordingWebView shadow = shadow(position);
        // A fresh history is empty, so the start page is pushed first; canGoBack() then has an
        // entry to return to after the link.
        if (webView(position).copyBackForwardList().getSize() == 0) {
            shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        }
        // A true return means the client handled the link by loading it in the same WebView, which
        // the next assert confirms.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView(position), url));
        assertEquals(url, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(url);
    }

    /**
     * Sends the type extra the same way IndexActivity does for type 1; other values trigger the
     * fragments' other actions.
     */
    private void broadcast(String action, int type) {
        activity.sendBroadcast(new Intent(action).putExtra("type", type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsFiveTabsWithTabOneLoaded() {
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        for (int tab : TABS) {
            assertTrue(activity.findViewById(tab).isShown());
        }
        // Only tab one loads at start. The other tabs' views already exist, because the offscreen
        // limit keeps them, but they load nothing until their broadcast arrives.
        assertEquals(URLS[0], shadow(0).getLastLoadedUrl());
        for (int i = 1; i < TABS.length; i++) {
            assertNull(shadow(i).getLastLoadedUrl());
        }
    }

    @Test
    public void choosingATabShowsItAndLoadsItOnce() {
        // Walks from right to left, so every tab, including tab 0, causes a page change and gets
        // its own broadcast.
        for (int i = TABS.length - 1; i >= 0; i--) {
            chooseTab(i);
            assertEquals(i, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(URLS[i], shadow(i).getLastLoadedUrl());
        }
        // The first broadcast recorded comes from tab five, the first tab chosen, and carries type
        // 1.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("FIVE_RECIVER", sent.getAction());
        assertEquals(1, sent.getIntExtra("type", 0));

        // After a link in tab three, leaving and returning must not load the start URL again; that
        // would replace the last loaded URL.
        followLink(2, "http://www.douyu.com/room/1");
        chooseTab(1);
        chooseTab(2);
        assertEquals("http://www.douyu.com/room/1", shadow(2).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInTheTabThenLeaves() {
        followLink(0, "http://mgame.6a.com/game/1");
        assertTrue(pressBack());
        assertEquals(1, shadow(0).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After one step back the tab cannot go back any further, so the fragment answers true and
        // the activity finishes.
        assertTrue(pressBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksTheTabInFront() {
        chooseTab(4);
        followLink(4, "http://www.youku.com/v/1");
        assertTrue(pressBack());
        assertEquals(1, shadow(4).getGoBackInvocations());
        // Tab one gets no goBack, which shows that only the tab in front is asked.
        assertEquals(0, shadow(0).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void broadcastTypeTwoGoesBackToTheFirstPageAndThreeReloads() {
        chooseTab(3);
        followLink(3, "http://www.163.com/a");
        followLink(3, "http://www.163.com/b");
        // Type 2 puts the tab back on its start URL, with no back history and no reload counted.
        // Type 3 reloads only the tab it is addressed to.
        broadcast("FOUR_RECIVER", 2);
        assertFalse(webView(3).canGoBack());
        assertEquals(URLS[3], webView(3).getUrl());
        assertEquals(0, shadow(3).reloads);

        broadcast("FOUR_RECIVER", 3);
        assertEquals(1, shadow(3).reloads);
        assertEquals(0, shadow(0).reloads);
    }

    @Test
    public void linksRefreshAndSpinnerInATab() throws Exception {
        followLink(0, "http://mgame.6a.com/news");

        // The WebView's direct parent is the tab's SwipeRefreshLayout. Its listener is private, so
        // reflection reads mListener and triggers a refresh the way a swipe would.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) webView(0).getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int loads = shadow(0).loads;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("http://mgame.6a.com/news", shadow(0).getLastLoadedUrl());
        // A refresh loads the current link again and raises loads by one.
        assertEquals(loads + 1, shadow(0).loads);

        // During the first WEB_DISPLAY_LENGHT ms after loading, progress below 100 shows the
        // spinner and 100 hides it.
        shadow(0).getWebChromeClient().onProgressChanged(webView(0), 30);
        assertTrue(swipe.isRefreshing());
        shadow(0).getWebChromeClient().onProgressChanged(webView(0), 100);
        assertFalse(swipe.isRefreshing());

        // once the page has been shown a while, progress no longer shows the spinner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.WEB_DISPLAY_LENGHT));
        shadow(0).getWebChromeClient().onProgressChanged(webView(0), 30);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void linksToOtherSitesLoseTheBridge() {
        for (int i = 0; i < TABS.length; i++) {
            chooseTab(i);
            // A link on the tab's own host keeps JSInterface; a link to another host removes it.
            followLink(i, URLS[i] + "/own");
            assertNotNull(shadow(i).getJavascriptInterface("JSInterface"));
            followLink(i, "http://ads.example.test/");
            assertNull(shadow(i).getJavascriptInterface("JSInterface"));
        }
    }

    @Test
    public void leavingTheHomeScreenUnregistersTheTabs() {
        // Once the activity is destroyed, no receiver may remain for any tab's action; a leftover
        // receiver would still answer these broadcasts.
        controller.pause().stop().destroy();
        for (String action : new String[]{"ONE_RECIVER", "TWO_RECIVER", "THREE_RECIVER", "FOUR_RECIVER", "FIVE_RECIVER"}) {
            assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
        }
    }
}
