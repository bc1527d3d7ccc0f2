/*
 * Robolectric tests of Activity_home and MainstartActivity, checking which screen each button
 * starts, what Activity_home shows offline, and that Activity_home clears the chosen clips when it
 * comes to the front. clickAndGetStarted clicks a view and returns the class name of the activity
 * that was started, or null when none was.
 */
package com.telvolor.birthdaysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.telvolor.birthdaysong.Activity.Activity_create;
import com.telvolor.birthdaysong.Activity.Activity_home;
import com.telvolor.birthdaysong.Activity.CreationActivity;
import com.telvolor.birthdaysong.Activity.MainstartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen and the home hub. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static String clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // A null here means the click started nothing, as happens offline.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void onlineNextAndMergeOpenTheirScreensBehindTheOverlay() {
        Activity_home home = Robolectric.buildActivity(Activity_home.class).setup().get();
        // Online, the home screen shows no alert when it is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainstartActivity.class.getName(), clickAndGetStarted(home, R.id.Next));
        // After Next, the progress overlay stays visible on the home screen while the new screen
        // opens.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_progressbar_main).getVisibility());
        assertEquals(Activity_create.class.getName(), clickAndGetStarted(home, R.id.merge));
    }

    @Test
    public void offlineShowsAlertAndOpensNothing() {
        Phone.goOffline();
        Activity_home home = Robolectric.buildActivity(Activity_home.class).setup().get();
        // Offline, one alert is shown when the screen is created, and each refused click adds
        // another, so 1 becomes 3 after two clicks.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertNull(clickAndGetStarted(home, R.id.Next));
        assertNull(clickAndGetStarted(home, R.id.merge));
        assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
        // No screen opened, so the overlay is never shown.
        assertEquals(View.GONE, home.findViewById(R.id.rl_progressbar_main).getVisibility());
    }

    @Test
    public void comingToTheFrontClearsTheChosenClips() {
        Context app = RuntimeEnvironment.getApplication();
        // The clips chosen earlier are stored under "file1" and "audio" in the "file" preferences.
        app.getSharedPreferences("file", 0).edit().putString("file1", "/a.m4a").putString("audio", "2").commit();
        Robolectric.buildActivity(Activity_home.class).setup();
        // Creating and resuming the home screen must remove both keys.
        assertFalse(app.getSharedPreferences("file", 0).contains("file1"));
        assertFalse(app.getSharedPreferences("file", 0).contains("audio"));
    }

    @Test
    public void hubStartAndMoreOpenTheirScreens() {
        MainstartActivity hub = Robolectric.buildActivity(MainstartActivity.class).setup().get();
        // MainstartActivity's Start opens the create screen, and More opens the list of creations.
        assertEquals(Activity_create.class.getName(), clickAndGetStarted(hub, R.id.Start));
        assertEquals(CreationActivity.class.getName(), clickAndGetStarted(hub, R.id.More));
    }
}
