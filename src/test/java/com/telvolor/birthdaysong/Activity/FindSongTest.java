/*
 * Robolectric tests of the name search, driven through Activity_create, FindDownloadActivity_2,
 * Play_Activity and CreationActivity, with every web request answered by the local server that the
 * class rule starts. The search helper reaches the search screen through the "All songs" button,
 * and the download helper skips the search by setting FindDownloadActivity_2.songUrl before
 * building the player. Each test checks one path: a name that is found and downloaded, one that is
 * unknown, an input that is blank or sent offline, the player's lifecycle, and a download that
 * fails. Phone.setUp runs before each test so that storage is mounted and players report real
 * durations.
 */
package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvolor.birthdaysong.Phone;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FindSongTest {
    /**
     * The rule starts one server before the class's first test and closes it after the last, with
     * the port, songs folder and keystore taken from JVM system properties.
     */
    @ClassRule
    public static final ExternalResource SERVERS = Phone.servers();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This mounts external storage and makes each shadow player report the MPEG-4 length of
        // its data source, or 5000 ms when that source can't be parsed, such as a URL.
        Phone.setUp();
    }

    /** Opens the search from Activity_create's "All songs" and searches for a name. */
    FindDownloadActivity_2 search(String name) {
        Activity_create create = Robolectric.buildActivity(Activity_create.class).setup().get();
        create.findViewById(R.id.tv_all_song).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(FindDownloadActivity_2.class.getName(), next.getComponent().getClassName());
        // Clearing the recorded intent keeps a later check on this activity from seeing it again.
        shadowOf(create).clearNextStartedActivities();
        // The search screen is built from the very intent Activity_create sent, so any extras in
        // it reach the screen.
        FindDownloadActivity_2 find = Robolectric.buildActivity(FindDownloadActivity_2.class, next).setup().get();
        ((EditText) find.findViewById(R.id.editText)).setText(name);
        // The search result comes back asynchronously, which is why callers then poll with
        // Phone.waitFor.
        find.findViewById(R.id.button).performClick();
        return find;
    }

    @Test
    public void foundNameIsDownloadedPlayedSharedAndListed() throws Exception {
        FindDownloadActivity_2 find = search("mary ann");
        // Phone.waitFor idles the main looper and sleeps 20 ms for up to 500 rounds, about 10 s,
        // before failing with "timed out".
        Phone.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        // Once the name is found, the search screen starts the player and finishes itself.
        assertTrue(find.isFinishing());
        Play_Activity play = Robolectric.buildActivity(Play_Activity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        // The dialog that holds R.id.pathofsong only appears after the download, so this waits
        // until the file is written.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pathofsong) != null);

        // The saved name is an underscore followed by the server's file name.
        File song = new File(Phone.appFolder(), "_Maryann.mp3");
        assertTrue(Files.readAllBytes(song.toPath()).length > 0);
        // A size equal to the served file shows that the whole response body was written.
        assertEquals(Files.size(new File("stubs/songs/Maryann.mp3").toPath()), Files.size(song.toPath()));
        // A closed dialog stays in the shown list, so the progress dialog can still be read here;
        // a value of 100 means the progress reached its end.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, progress.getProgress());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(song.getPath(), ((TextView) done.findViewById(R.id.pathofsong)).getText().toString());

        play.findViewById(R.id.play).performClick();
        // The private field is read by reflection.
        android.media.MediaPlayer player = ReflectionHelpers.getField(play, "mediaPlayer");
        assertTrue(player.isPlaying());
        // The (int) cast truncates, so a song of 30.7 s is expected to give a bar maximum of 30.
        assertEquals((int) Phone.seconds(song.getPath()), ((SeekBar) play.findViewById(R.id.sbVideo)).getMax());
        play.findViewById(R.id.play).performClick();
        assertFalse(player.isPlaying());

        play.findViewById(R.id.btn_Share_ViewAudio).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent that carries the
        // stream.
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Opening the URI through the content resolver shows that it resolves to the saved file's
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(Files.size(song.toPath()), in.readAllBytes().length);
        }

        // The done dialog's OK button opens the list of creations and finishes the player.
        done.findViewById(R.id.ok).performClick();
        Intent opened = shadowOf(play).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(play.isFinishing());
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class, opened).setup().get();
        ListView list = (ListView) creations.findViewById(R.id.gridview);
        assertEquals("_Maryann.mp3", list.getAdapter().getItem(0));
    }

    @Test
    public void unknownNameAsksForAValidName() throws Exception {
        FindDownloadActivity_2 find = search("Zebedee");
        // The server answers 404 for a name with no matching song file, which the app turns into
        // this toast.
        Phone.waitFor(() -> "Please Enter Valid Name".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrNoNetworkSendsNothing() {
        // A name made only of spaces is rejected before any request is made.
        search("   ");
        assertEquals("Please Type First Name !", ShadowToast.getTextOfLatestToast());
        // goOffline sets the active network info to null, so the same name is now refused for lack
        // of a connection.
        Phone.goOffline();
        search("mary ann");
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the player on a song's address, as a found name does, and waits for the download. */
    ActivityController<Play_Activity> download(String name) throws Exception {
        // Setting the static address the player reads skips the search; the path /1hbcf/<name>.mp3
        // on this host is served from the songs folder.
        FindDownloadActivity_2.songUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/" + name + ".mp3";
        ActivityController<Play_Activity> play = Robolectric.buildActivity(Play_Activity.class).setup();
        // reduce((a, b) -> b) keeps the last progress dialog, because one test downloads twice and
        // the first dialog is still in the list.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        // The dialog closes when the download ends, whether it succeeded or failed.
        Phone.waitFor(() -> !progress.isShowing());
        return play;
    }

    @Test
    public void playerReplaysAfterTheEndAndAfterLeavingAndStopsWithTheScreen() throws Exception {
        // A call that the player's state does not allow fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<Play_Activity> controller = download("Maryann");
        Play_Activity play = controller.get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // This runs two seconds of delayed work on the main looper before the first click.
        looper.idleFor(Duration.ofSeconds(2));
        View playButton = play.findViewById(R.id.play);
        playButton.performClick();
        // The second click pauses the song.
        playButton.performClick();
        // Paused, the bar is dragged to its last second: the next poll ends the song there.
        SeekBar bar = (SeekBar) play.findViewById(R.id.sbVideo);
        // The listener is called directly with fromUser true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        looper.idleFor(Duration.ofSeconds(1));
        play.findViewById(R.id.btn_Share_ViewAudio).performClick();
        // A click after the end must start the song again, without a call its player's state
        // forbids.
        playButton.performClick();
        MediaPlayer first = ReflectionHelpers.getField(play, "mediaPlayer");
        assertTrue(first.isPlaying());

        // After pause and resume, the first player has been released (state END); the next click
        // then puts a new player in the field.
        controller.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        playButton.performClick();
        MediaPlayer second = ReflectionHelpers.getField(play, "mediaPlayer");
        assertTrue(second.isPlaying());

        // Destroying the screen must release the current player as well.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // Work still posted after destroy runs here, and under ASSERT any call on a released
        // player would fail the test.
        looper.idleFor(Duration.ofSeconds(2));

        Play_Activity again = download("Maryann").get();
        again.findViewById(R.id.play).performClick();
        again.findViewById(R.id.play_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndShowsNoSavedPath() throws Exception {
        // "Nobody" matches no song file, so the download gets a 404.
        download("Nobody");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Only the progress dialog was shown; no dialog with the saved path followed it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
