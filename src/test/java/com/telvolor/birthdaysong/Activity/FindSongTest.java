package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvolor.birthdaysong.Phone;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FindSongTest {
    @ClassRule
    public static final ExternalResource SERVERS = Phone.servers();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Opens the search from Activity_create's "All songs" and searches for a name. */
    FindDownloadActivity_2 search(String name) {
        Activity_create create = Robolectric.buildActivity(Activity_create.class).setup().get();
        create.findViewById(R.id.tv_all_song).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(FindDownloadActivity_2.class.getName(), next.getComponent().getClassName());
        shadowOf(create).clearNextStartedActivities();
        FindDownloadActivity_2 find = Robolectric.buildActivity(FindDownloadActivity_2.class, next).setup().get();
        ((EditText) find.findViewById(R.id.editText)).setText(name);
        find.findViewById(R.id.button).performClick();
        return find;
    }

    @Test
    public void foundNameIsDownloadedPlayedSharedAndListed() throws Exception {
        FindDownloadActivity_2 find = search("mary ann");
        Phone.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        assertTrue(find.isFinishing());
        Play_Activity play = Robolectric.buildActivity(Play_Activity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pathofsong) != null);

        File song = new File(Phone.appFolder(), "_Maryann.mp3");
        assertTrue(Files.readAllBytes(song.toPath()).length > 0);
        assertEquals(Files.size(new File("stubs/songs/Maryann.mp3").toPath()), Files.size(song.toPath()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, progress.getProgress());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(song.getPath(), ((TextView) done.findViewById(R.id.pathofsong)).getText().toString());

        play.findViewById(R.id.play).performClick();
        android.media.MediaPlayer player = ReflectionHelpers.getField(play, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals((int) Phone.seconds(song.getPath()), ((SeekBar) play.findViewById(R.id.sbVideo)).getMax());
        play.findViewById(R.id.play).performClick();
        assertFalse(player.isPlaying());

        play.findViewById(R.id.btn_Share_ViewAudio).performClick();
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(Files.size(song.toPath()), in.readAllBytes().length);
        }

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
        Phone.waitFor(() -> "Please Enter Valid Name".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrNoNetworkSendsNothing() {
        search("   ");
        assertEquals("Please Type First Name !", ShadowToast.getTextOfLatestToast());
        Phone.goOffline();
        search("mary ann");
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
