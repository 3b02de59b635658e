/*
 * Starts the activity that the manifest names as launcher, resolving the class by reflection from
 * the launch intent. It prints the launcher class, each tab's label with a marker on the pager's
 * current page, and the URL that tab one loaded. It asserts nothing, so it passes whenever startup
 * succeeds.
 */
package com.example.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.webapp.fragment.OneFragment;
import com.example.webappmgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the manifest's launcher Activity, under Robolectric.
 * Run it with the README's start command; it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        int[] tabs = {R.id.index_one, R.id.index_two, R.id.index_three, R.id.index_four, R.id.index_five};
        System.out.println("Launcher: " + launcher.getName());
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = home.findViewById(tabs[i]);
            System.out.println("tab " + (i + 1) + ": " + tab.getText() + (pager.getCurrentItem() == i ? "  <- in front" : ""));
        }
        // Reads OneFragment.webview_five through the class, so tab one's view must exist once
        // setup returns.
        System.out.println("tab one loaded: " + shadowOf(OneFragment.webview_five).getLastLoadedUrl());
    }
}
