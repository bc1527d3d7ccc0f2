/*
 * Robolectric tests of the editor flow: recording for a chosen song, trimming with touch and keys,
 * saving and going on to merge; picking a clip for the first label through the select screen; and
 * the save guards. touch feeds raw MotionEvents to a MarkerView, and save types a name and presses
 * save, so the tests go through the same listeners a user does.
 */
package com.telvolor.birthdaysong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolor.birthdaysong.Phone;
import com.telvolor.birthdaysong.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    static void touch(MarkerView marker, int action, float x) {
        // MotionEvent.obtain takes down time 0, the current event time, the action, x, y 0 and
        // meta state 0.
        marker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 0, 0));
    }

    static void save(RingdroidEditActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.filename)).setText(name);
        editor.findViewById(R.id.save).performClick();
    }

    @Test
    public void recordForChosenSongCutsAndGoesOnToMerge() throws Exception {
        Activity_List_of_songs songs = Robolectric.buildActivity(Activity_List_of_songs.class).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.listview);
        list.getAdapter().getView(2, null, list).performClick();
        // The select screen opens first, the editor on top of it.
        Intent editIntent = shadowOf(songs).getNextStartedActivity();
        assertEquals(RingdroidSelectActivity.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, editIntent).setup().get();

        editor.findViewById(R.id.record).performClick();
        // A bundled clip is put at the recorder's output path, so stopping the recording loads
        // real audio.
        String recording = shadowOf(editor.recorder).getOutputPath();
        Phone.copyClip("happy1", new File(recording));
        editor.findViewById(R.id.record).performClick();
        double recorded = Phone.seconds(recording);

        int width = editor.maxPos;
        // The drag starts at x 100 and moves by width / 4; because drags are relative, startPos
        // ends at width / 4, which is 270 for a width of 1080.
        touch(editor.startMarker, MotionEvent.ACTION_DOWN, 100);
        touch(editor.startMarker, MotionEvent.ACTION_MOVE, 100 + width / 4);
        touch(editor.startMarker, MotionEvent.ACTION_UP, 100 + width / 4);
        // Forty left presses on the end marker each move it left by MarkerView's step; the test
        // needs only that endPos ends below width.
        for (int i = 0; i < 40; i++) {
            editor.endMarker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // The expected kept length uses the same pixel-to-seconds scale as toSeconds; the 0.05 s
        // tolerance allows for cuts landing on sample boundaries.
        double kept = (editor.endPos - editor.startPos) * recorded / width;
        assertEquals(width / 4, editor.startPos);
        assertTrue(editor.endPos < width);
        save(editor, "Mary");

        File saved = new File(Phone.appFolder(), "Mary.m4a");
        assertEquals(kept, Phone.seconds(saved.getPath()), 0.05);
        // The path under "file2" shows the save used slot "2", the slot for which the editor
        // starts Activity_merge_all.
        assertEquals(saved.getPath(), app.getSharedPreferences("file", 0).getString("file2", ""));
        assertEquals("Mary", unnamed.PrefsHelper.getString(app, "songname"));
        assertEquals(Activity_merge_all.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void firstLabelPicksAClipThatBecomesTheFirstClip() throws Exception {
        Phone.copyClip("happy2", new File(Phone.appFolder(), "greeting.m4a"));
        ActivityController<Activity_create> create = Robolectric.buildActivity(Activity_create.class).setup();
        create.get().findViewById(R.id.audio1).performClick();
        RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class, shadowOf(create.get()).getNextStartedActivity()).setup().get();
        ListView clips = (ListView) select.findViewById(R.id.listview);
        clips.performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(select).getNextStartedActivity();
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, editIntent).setup().get();
        save(editor, "Intro");
        // receiveResult hands the editor's result code to the select screen's onActivityResult by
        // hand.
        shadowOf(select).receiveResult(editIntent, shadowOf(editor).getResultCode(), null);
        assertTrue(select.isFinishing());

        create.pause().resume();
        assertEquals(new File(Phone.appFolder(), "Intro.m4a").getPath(), ((TextView) create.get().findViewById(R.id.audio1)).getText().toString());
    }

    @Test
    public void emptyNameOrEmptySelectionSavesNothing() throws Exception {
        File clip = Phone.copyClip("happy2", new File(Phone.appFolder(), "greeting.m4a"));
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(Intent.ACTION_EDIT, android.net.Uri.fromFile(clip))).setup().get();
        save(editor, "  ");
        touch(editor.endMarker, MotionEvent.ACTION_DOWN, editor.maxPos);
        // The drag moves by -maxPos from endPos maxPos, so the target is 0 and moveMarker clamps
        // it to startPos.
        touch(editor.endMarker, MotionEvent.ACTION_MOVE, 0);
        save(editor, "Nothing");
        assertEquals(editor.startPos, editor.endPos);
        assertFalse(new File(Phone.appFolder(), "Nothing.m4a").exists());
        assertFalse(new File(Phone.appFolder(), "  .m4a").exists());
        assertFalse(app.getSharedPreferences("file", 0).contains("file1"));
        assertFalse(editor.isFinishing());
    }
}
