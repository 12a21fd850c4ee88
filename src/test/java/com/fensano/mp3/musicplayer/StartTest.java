/*
 * Launches the splash screen from the launcher intent and checks that it counts the launch. After
 * a 500 ms delay the splash starts the main screen, and building that screen from the splash's
 * intent gives a pager with five tabs.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void launcherSplashCountsTheLaunchAndOpensTheTabs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splashActivity splash = Robolectric.buildActivity(splashActivity.class, launch).setup().get();
        // One launch leaves the stored open counter at 1.
        assertEquals(1, PrefHelper.getInt("skip_rate_open_app_count_key", 0));
        // The move to the main screen is posted with a delay, so the clock must pass 500 ms before
        // any activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash started, not a new one, so any
        // extras the splash added are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertNotNull(pager);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
