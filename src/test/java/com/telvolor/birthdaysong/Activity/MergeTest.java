/*
 * Robolectric tests of Activity_merge_all, which joins a bundled intro and outro clip around a
 * voice recording into an mp3 in the app folder. Each test starts with the recording at voice.m4a,
 * copied from the bundled girl_wish2 clip, and with the "position" preference set to "0". The
 * merge helper opens the screen the way the editor's save does, putting the recording's path in
 * the "file" preferences and the song name in PrefsHelper, and then waits for the created list to
 * get its adapter. The tests cover the merge's length and file name, creating the recommended
 * songs, sharing through the provider, and a path that is not a recording.
 */
package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.telvolor.birthdaysong.Phone;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    Context app = RuntimeEnvironment.getApplication();
    File voice;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        app.getSharedPreferences("Login", 0).edit().putString("position", "0").commit();
        // The bundled clip is copied into the app folder, and its copy stands as the microphone
        // recording.
        voice = Phone.copyClip("girl_wish2", new File(Phone.appFolder(), "voice.m4a"));
    }

    /** Opens the merge screen for a recording, as the editor's save does, and waits for the merge. */
    Activity_merge_all merge(String recording) throws Exception {
        // Activity_merge_all reads the recording's path from "file2" in the "file" preferences.
        app.getSharedPreferences("file", 0).edit().putString("file2", recording).commit();
        PrefsHelper.putString(app, "songname", "Mary");
        Activity_merge_all merge = Robolectric.buildActivity(Activity_merge_all.class).setup().get();
        ListView created = (ListView) merge.findViewById(R.id.listview);
        // The merge runs in the background; the adapter appears only when it finishes.
        Phone.waitFor(() -> created.getAdapter() != null);
        return merge;
    }

    /**
     * This gives the length of a bundled clip: for example, rawIndex 2 with first false reads
     * res/raw/girl_wish2.m4a.
     */
    static double partSeconds(int rawIndex, boolean first) throws Exception {
        String[] names = {"happy", "happpy_bday", "girl_wish", "remix"};
        return Phone.seconds("src/main/res/raw/" + names[rawIndex] + (first ? "1" : "2") + ".m4a");
    }

    @Test
    public void editorSaveMergesPartsAroundRecordingIntoCreatedList() throws Exception {
        // "audio" set to "2" goes to the editor before it is built; the intro and outro the test
        // expects are those at index 0.
        app.getSharedPreferences("file", 0).edit().putString("audio", "2").commit();
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(voice))).setup().get();
        EditorTest.save(editor, "Mary");
        Intent next = shadowOf(editor).getNextStartedActivity();
        Activity_merge_all merge = Robolectric.buildActivity(Activity_merge_all.class, next).setup().get();
        ListView created = (ListView) merge.findViewById(R.id.listview);
        Phone.waitFor(() -> created.getAdapter() != null);

        assertEquals(1, merge.createdSongs.size());
        String song = merge.createdSongs.get(0).getPath();
        // The name is the song name, an underscore, then digits, for example Mary_1234.mp3.
        assertTrue(new File(song).getName().matches("Mary_\\d+\\.mp3"));
        assertEquals(Phone.appFolder(), new File(song).getParentFile());
        // The expected length is happy1 plus the saved Mary.m4a plus happy2; the 0.1 s tolerance
        // allows for rounding at the joins.
        double parts = partSeconds(0, true) + Phone.seconds(new File(Phone.appFolder(), "Mary.m4a").getPath()) + partSeconds(0, false);
        assertEquals(parts, Phone.seconds(song), 0.1);

        View row = created.getAdapter().getView(0, null, created);
        row.findViewById(R.id.btn_play).performClick();
        // The explicit type argument lets isPlaying be called on the value that the reflective
        // read returns.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(merge, "mediaPlayer").isPlaying());
        row.findViewById(R.id.btn_play).performClick();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(merge, "mediaPlayer").isPlaying());
    }

    @Test
    public void createFromRecommendedMergesEachOtherSongOnce() throws Exception {
        Activity_merge_all merge = merge(voice.getPath());
        ListView recommended = (ListView) merge.findViewById(R.id.listview_all);
        ListView created = (ListView) merge.findViewById(R.id.listview);
        // The three recommended songs are the other songs, with the one already created left out.
        assertEquals(3, recommended.getAdapter().getCount());
        // showsRows requires a height above zero and at least one child, so both lists must be
        // laid out before rows are clicked.
        Phone.waitFor(() -> Phone.showsRows(created) && Phone.showsRows(recommended));
        // Each pass creates the top recommended song. For made = 2, created holds 2 and
        // recommended 2; for made = 4, they hold 4 and 0.
        for (int made = 2; made <= 4; made++) {
            View row = recommended.getAdapter().getView(0, null, recommended);
            Object title = recommended.getAdapter().getItem(0);
            row.findViewById(R.id.btn_create).performClick();
            final int count = made;
            Phone.waitFor(() -> created.getAdapter().getCount() == count);
            assertEquals(4 - made, recommended.getAdapter().getCount());
            // The new song is appended at index made - 1 under the title of the row that was
            // clicked.
            assertEquals(((unnamed.SongItem) title).getTitle(), merge.createdSongs.get(made - 1).getTitle());
        }
        // Once no recommendations remain, both the heading and the list are hidden.
        assertEquals(View.GONE, merge.findViewById(R.id.recommanded).getVisibility());
        assertEquals(View.GONE, recommended.getVisibility());
    }

    @Test
    public void shareSendsProviderUriThatOpensTheSong() throws Exception {
        Activity_merge_all merge = merge(voice.getPath());
        ListView created = (ListView) merge.findViewById(R.id.listview);
        created.getAdapter().getView(0, null, created).findViewById(R.id.share1).performClick();
        Intent chooser = shadowOf(merge).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telvolor.birthdaysong.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading through the resolver must give back the merged file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(merge.createdSongs.get(0).getPath()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void noRecordingShowsErrorAndAddsNothing() throws Exception {
        // "Record audio" is not a path to a recording, so nothing is merged.
        Activity_merge_all merge = merge("Record audio");
        assertEquals(0, merge.createdSongs.size());
        assertEquals("something wrong", ShadowToast.getTextOfLatestToast());
    }
}
