/*
 * Robolectric tests of Activity_List_of_server_song, which is reached from Activity_create's add
 * button and lists the songs from the JSON that the local server builds from its songs folder.
 * That server sorts the .mp3 files by name and gives each one a URL on the files host, so row 0 is
 * John and row 1 is Maryann. The tests check playing a row from its URL, sharing a row's
 * downloaded file, and the alert shown when there is no network.
 */
package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServerSongsTest {
    /**
     * One server for the whole class, started before the first test and closed after the last.
     */
    @ClassRule
    public static final ExternalResource SERVERS = Phone.servers();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Opens the online list from Activity_create's add button and waits for the stand-in's songs. */
    ListView openList(Activity_List_of_server_song[] screen) throws Exception {
        Activity_create create = Robolectric.buildActivity(Activity_create.class).setup().get();
        create.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(Activity_List_of_server_song.class.getName(), next.getComponent().getClassName());
        screen[0] = Robolectric.buildActivity(Activity_List_of_server_song.class, next).setup().get();
        ListView list = (ListView) screen[0].findViewById(R.id.listview);
        // The list is fetched in the background; the adapter is set when the JSON has been read.
        Phone.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listShowsStandInSongsAndRowPlaysItsUrl() throws Exception {
        Activity_List_of_server_song[] screen = new Activity_List_of_server_song[1];
        ListView list = openList(screen);
        // Two rows, one for each .mp3 in the songs folder, which the server sorts into John, then
        // Maryann.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Maryann", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.btn_play).performClick();
        MediaPlayer player = ReflectionHelpers.getField(screen[0], "player");
        Phone.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource("https://s3-us-west-2.amazonaws.com/1hbcf/Maryann.mp3"), shadowOf(player).getDataSource());
        // A second click on the same row pauses it.
        row.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void shareSendsTheDownloadedSong() throws Exception {
        Activity_List_of_server_song[] screen = new Activity_List_of_server_song[1];
        ListView list = openList(screen);
        // Row 0 is John, so the bytes shared should be those of John.mp3.
        list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
        // peek leaves the intent in place for the getNextStartedActivity call on the next line.
        Phone.waitFor(() -> shadowOf(screen[0]).peekNextStartedActivity().getAction().equals(Intent.ACTION_CHOOSER));
        Intent send = shadowOf(screen[0]).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/songs/John.mp3").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void offlineShowsTheAlert() {
        Phone.goOffline();
        // Building the screen offline must show the alert without any click.
        Robolectric.buildActivity(Activity_List_of_server_song.class).setup();
        // The alert comes first; the list's loading dialog follows it.
        assertEquals("Internet Connection Required", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle().toString());
    }
}
