/*
 * Robolectric tests that drive the creations list, the player screen, the permission request and
 * the bundled song list through their views. Each test starts from Phone.setUp and places bundled
 * clips into the app folder with Phone.copyClip. It then builds the screen with
 * Robolectric.buildActivity(...).setup() and checks views, started intents and shadow state.
 * Players are read either through the adapter's public field or by reflection on a private field.
 */
package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvolor.birthdaysong.Phone;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void creationsListNewestFirstAndRowPlaysThenPauses() throws Exception {
        File older = Phone.copyClip("happy2", new File(Phone.appFolder(), "Ann_1.mp3"));
        File newer = Phone.copyClip("remix2", new File(Phone.appFolder(), "Ann_2.mp3"));
        // Fixed modification times (1,000,000 and 2,000,000 ms) set the expected order whatever
        // the copying takes.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // An .m4a file in the same folder must not count, so the count stays at 2.
        Phone.copyClip("happy1", new File(Phone.appFolder(), "clip.m4a"));
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        ListView list = (ListView) creations.findViewById(R.id.gridview);
        assertEquals(2, list.getAdapter().getCount());
        Phone.waitFor(() -> Phone.showsRows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann_2.mp3", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.btn_play).performClick();
        // The adapter's public mediaPlayer is the player that the row's button started.
        MediaPlayer player = creations.adapter.mediaPlayer;
        assertTrue(player.isPlaying());
        // The shadow keeps the data source in a field named "dataSource", read by reflection,
        // which proves that the newer file was loaded.
        assertEquals(newer.getPath(), ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
        row.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());

        row.performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(Play_Screenview.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getPath(), open.getStringExtra("audiopath"));
        assertTrue(open.getBooleanExtra("fromList", false));
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.txtNoCre).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void playerScreenPlaysPausesAndSharesTheBanner() throws Exception {
        File song = Phone.copyClip("happy1", new File(Phone.appFolder(), "Ann_1.mp3"));
        Intent open = new Intent().putExtra("audiopath", song.getPath()).putExtra("fromList", true);
        Play_Screenview screen = Robolectric.buildActivity(Play_Screenview.class, open).setup().get();
        assertEquals(song.getPath(), ((TextView) screen.findViewById(R.id.tvVideoTitle)).getText().toString());
        VideoView video = (VideoView) screen.findViewById(R.id.vvScreen);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(song.getPath(), shadowVideo.getVideoPath());
        shadowVideo.setDuration(Phone.millis(song.getPath()));
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals(Phone.millis(song.getPath()), ((SeekBar) screen.findViewById(R.id.sbVideo)).getMax());

        screen.findViewById(R.id.btn_PlayVideo_ViewVideo).performClick();
        // The same button toggles between START and PAUSE on the video shadow.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals(View.VISIBLE, video.getVisibility());
        screen.findViewById(R.id.btn_PlayVideo_ViewVideo).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());

        screen.findViewById(R.id.btn_Share_ViewAudio).performClick();
        // The started intent is a chooser; the send intent inside it is read from EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        screen.findViewById(R.id.btn_Share_ViewAudio).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A second share must hand out the same image Uri as the first.
        assertEquals(image, again.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screensAskForThePermissionsWhileOneIsMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (Class<? extends Activity> screen : List.of(Activity_create.class, CreationActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void bundledListPreviewsASongAndNeedsNetworkToEdit() {
        Activity_List_of_songs songs = Robolectric.buildActivity(Activity_List_of_songs.class).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.btn_play).performClick();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(songs, "player").isPlaying());
        row.findViewById(R.id.btn_play).performClick();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(songs, "player").isPlaying());

        Phone.goOffline();
        row.performClick();
        assertEquals("Internet Connection Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(songs).getNextStartedActivity());
    }
}
