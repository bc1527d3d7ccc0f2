/*
 * A Robolectric test of SplashActivity: after three seconds of main-looper time it has started
 * Activity_home and is finishing, and the started intent then builds the home screen.
 */
package com.telvolor.birthdaysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvolor.birthdaysong.Activity.Activity_home;
import com.telvolor.birthdaysong.Activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher opens the start screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensStartScreenAfterPause() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_home.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back does not return to it.
        assertTrue(splash.isFinishing());
        Activity_home home = Robolectric.buildActivity(Activity_home.class, next).setup().get();
        // Prints the simple name of the screen that was built.
        System.out.println("Showing: " + home.getClass().getSimpleName());
    }
}
