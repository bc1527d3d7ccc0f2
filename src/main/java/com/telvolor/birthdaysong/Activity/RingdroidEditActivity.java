/*
 * Lets the user choose a span of one MPEG-4 clip and writes that span to a new file. The two
 * marker positions are kept as screen pixels (startPos, endPos, between 0 and maxPos). They become
 * seconds only through toSeconds, when they are shown, played or cut, so they mean nothing until
 * loadClip has set clipSeconds. Every MarkerView callback leads into moveMarker, which clamps the
 * position and redraws. Recording, preview and save share the fields recorder, player and
 * clipPath; save cuts with cutClip, stores the new path under a prefs slot and finishes the
 * screen.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.InputValidator;
import unnamed.PrefsHelper;

/**
 * Song editor. Opened with the Uri "record" it records a clip from the microphone; opened with a
 * file it loads that clip. The start and end markers choose the part to keep, and save cuts it
 * out into "<name>.m4a" for the slot that "audio" in the "file" prefs names.
 */
public class RingdroidEditActivity extends BaseActivity implements MarkerView.MarkerListener {
    /** The recorder's format is the bundled clips' format, so the merge can append them. */
    static final int SAMPLE_RATE = 44100;
    /**
     * Every recording is written to this one name inside appFolder, and stopping a recording loads
     * it from there as the clip.
     */
    static final String RECORDING = "recording.m4a";
    /**
     * Ends with a separator, so file names are appended to it directly.
     */
    String appFolder;
    /**
     * Stays null until loadClip succeeds; while it is null, play does nothing and save refuses.
     */
    String clipPath;
    /**
     * Length of the first track in seconds; toSeconds uses it to scale pixels into time.
     */
    double clipSeconds;
    /**
     * loadClip sets the span to 0..maxPos, and moveMarker keeps 0 <= startPos <= endPos <= maxPos
     * after that.
     */
    int maxPos, startPos, endPos;
    /**
     * x where the current drag began, and the marker's position at that moment; together they make
     * a drag move the marker by the finger's offset, so it does not jump to the raw x.
     */
    float touchStart;
    int touchInitialPos;
    /**
     * Non-null only while a recording runs; the record button checks it to choose between start
     * and stop.
     */
    MediaRecorder recorder;
    /**
     * Non-null only while a preview plays; stopPlayback releases it and sets it back to null.
     */
    MediaPlayer player;
    /**
     * The handler runs stopTask to end a preview at the end marker.
     */
    Handler handler = new Handler();
    Runnable stopTask = new StopPlaybackTask();
    Button recordButton, playButton;
    TextView infoText, startText, endText;
    MarkerView startMarker, endMarker;
    EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // mkdirs makes sure the folder exists before the recorder or cutClip writes into it.
        appFolder = Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/";
        new File(appFolder).mkdirs();
        recordButton = (Button) findViewById(R.id.record);
        playButton = (Button) findViewById(R.id.play);
        infoText = (TextView) findViewById(R.id.info);
        startText = (TextView) findViewById(R.id.starttext);
        endText = (TextView) findViewById(R.id.endtext);
        nameInput = (EditText) findViewById(R.id.filename);
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        endMarker = (MarkerView) findViewById(R.id.endmarker);
        startMarker.setListener(this);
        endMarker.setListener(this);
        // Marker positions are pixels across the screen; the whole width is the whole clip.
        maxPos = getResources().getDisplayMetrics().widthPixels;
        recordButton.setOnClickListener(new RecordClickListener());
        playButton.setOnClickListener(new PlayClickListener());
        findViewById(R.id.save).setOnClickListener(new SaveClickListener());
        // Both branches use the Uri, so the intent must carry data; the test is on the whole Uri
        // string, so only exactly "record" selects recording.
        Uri source = getIntent().getData();
        if ("record".equals(source.toString())) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            loadClip(source.getPath());
        }
    }

    @Override
    public void onDestroy() {
        // A recording that is still running is released, and a preview is stopped, which also
        // drops its pending stop task, so neither outlives the screen.
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            stopPlayback();
        }
        super.onDestroy();
    }

    void loadClip(String path) {
        try {
            // Only the first track is read to measure the clip; for example a duration of 441000
            // at timescale 44100 gives 10.0 s.
            Track track = MovieCreator.build(path).getTracks().get(0);
            clipSeconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
        } catch (Exception e) {
            Toast.makeText(this, "Could not read the clip", Toast.LENGTH_SHORT).show();
            // On failure clipPath and the markers stay as they were, so an earlier clip stays in
            // use.
            return;
        }
        clipPath = path;
        startPos = 0;
        endPos = maxPos;
        infoText.setText(String.format(Locale.US, "Length: %.2f s", clipSeconds));
        startMarker.setVisibility(View.VISIBLE);
        endMarker.setVisibility(View.VISIBLE);
        updateDisplay();
    }

    double toSeconds(int pos) {
        // The mapping is linear: with maxPos 1080 and clipSeconds 10.0, pixel 270 is 2.5 s.
        return pos * clipSeconds / maxPos;
    }

    void updateDisplay() {
        // Runs after every marker change and on touch up, focus and key release, so views and text
        // always match the fields.
        startMarker.setTranslationX(startPos);
        endMarker.setTranslationX(endPos);
        startText.setText(String.format(Locale.US, "Start: %.2f s", toSeconds(startPos)));
        endText.setText(String.format(Locale.US, "End: %.2f s", toSeconds(endPos)));
    }

    /** The start stays between 0 and the end, the end between the start and the clip's end. */
    void moveMarker(MarkerView marker, int pos) {
        if (marker == startMarker) {
            // With endPos 500, a target of 600 gives 500 and a target of -20 gives 0.
            startPos = Math.max(0, Math.min(pos, endPos));
        } else {
            // With startPos 200 and maxPos 1080, a target of 1200 gives 1080 and 100 gives 200;
            // the markers may meet, and save refuses that.
            endPos = Math.max(startPos, Math.min(pos, maxPos));
        }
        updateDisplay();
    }

    int positionOf(MarkerView marker) {
        // Any marker other than startMarker is taken as the end marker.
        return marker == startMarker ? startPos : endPos;
    }

    public void onTouchDown(MarkerView marker, float x) {
        touchStart = x;
        touchInitialPos = positionOf(marker);
    }

    public void onDrag(MarkerView marker, float x) {
        // A touch down at x 100 with the marker at 0, then a move to x 370, gives a target of 270;
        // the cast drops fractions of a pixel.
        moveMarker(marker, touchInitialPos + (int) (x - touchStart));
    }

    public void onTouchUp(MarkerView marker) {
        updateDisplay();
    }

    public void onLeft(MarkerView marker, int step) {
        // The MarkerView supplies the step; moveMarker clamps the result the same way as a drag.
        moveMarker(marker, positionOf(marker) - step);
    }

    public void onRight(MarkerView marker, int step) {
        moveMarker(marker, positionOf(marker) + step);
    }

    public void onSelect(MarkerView marker) {
        // Goes through the play button, so selecting a marker during a preview stops it.
        playButton.performClick();
    }

    public void onFocusGained(MarkerView marker) {
        updateDisplay();
    }

    public void onKeyReleased() {
        updateDisplay();
    }

    public void onMarkerDrawn() {
    }

    /**
     * Needs a non-null player; the pending stop is cancelled first, so a stop that was posted
     * earlier cannot run on the released player.
     */
    void stopPlayback() {
        handler.removeCallbacks(stopTask);
        player.stop();
        player.release();
        player = null;
        playButton.setText("Play");
    }

    /** Cuts the part between the two times out of the clip into a new MPEG-4 file. */
    static void cutClip(String source, double startSeconds, double endSeconds, String outPath) throws IOException {
        // Each track is cropped by sample indices found in its own timescale, so tracks with
        // different timescales are cut at the same times; for example 2.5 s at timescale 44100 is
        // 110250 units.
        Movie result = new Movie();
        for (Track track : MovieCreator.build(source).getTracks()) {
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            result.addTrack(new CroppedTrack(track, sampleAt(durations, (long) (startSeconds * timescale)), sampleAt(durations, (long) (endSeconds * timescale))));
        }
        // FileOutputStream replaces an existing file of the same name, and the whole container is
        // written through its channel.
        FileOutputStream out = new FileOutputStream(outPath);
        new DefaultMp4Builder().build(result).writeContainer(out.getChannel());
        out.close();
    }

    /** The index of the first sample that starts at or after the time, in timescale units. */
    static int sampleAt(long[] durations, long time) {
        // With every duration 1024 and a time of 2000, the loop stops after the sums 1024 and 2048
        // and returns 2; time 0 returns 0, and a time past the end returns durations.length.
        int i = 0;
        for (long start = 0; i < durations.length && start < time; i++) {
            start += durations[i];
        }
        return i;
    }

    class RecordClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A press while recording stops it; loadClip runs only after stop and release, so it
            // reads the finished file.
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                recordButton.setText("Record");
                loadClip(appFolder + RECORDING);
                return;
            }
            // MediaRecorder needs the source set before the format, and the format before the
            // encoder; the clip is recorded as mono AAC at SAMPLE_RATE.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(SAMPLE_RATE);
            recorder.setAudioChannels(1);
            recorder.setOutputFile(appFolder + RECORDING);
            try {
                recorder.prepare();
            } catch (IOException e) {
                // The recorder is released and cleared, so the next press starts over and does not
                // call stop on a recorder that never started.
                recorder.release();
                recorder = null;
                Toast.makeText(RingdroidEditActivity.this, "Could not record", Toast.LENGTH_SHORT).show();
                return;
            }
            recorder.start();
            recordButton.setText("Stop");
        }
    }

    /** Previews the selection; a second press stops it. */
    class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A second press stops the preview that is playing.
            if (player != null) {
                stopPlayback();
                return;
            }
            if (clipPath == null) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(clipPath);
                player.prepare();
            } catch (IOException e) {
                // The player is cleared after a failed prepare, so the next press builds a new
                // one.
                player.release();
                player = null;
                return;
            }
            // With the span from 2.5 s to 7.0 s, playback seeks to 2500 ms and stopTask fires 4500
            // ms later.
            int startMillis = (int) (toSeconds(startPos) * 1000);
            player.seekTo(startMillis);
            player.start();
            playButton.setText("Stop");
            handler.postDelayed(stopTask, (long) (toSeconds(endPos) * 1000) - startMillis);
        }
    }

    class StopPlaybackTask implements Runnable {
        public void run() {
            // Checks player, because a press may already have stopped this preview.
            if (player != null) {
                stopPlayback();
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The checks run in order (clip, name, span), and the first one that fails shows its
            // message and saves nothing.
            if (clipPath == null) {
                Toast.makeText(RingdroidEditActivity.this, "Please record a clip first", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!InputValidator.isValid(nameInput)) {
                Toast.makeText(RingdroidEditActivity.this, "Please type a name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (endPos <= startPos) {
                Toast.makeText(RingdroidEditActivity.this, "Please choose a part to keep", Toast.LENGTH_SHORT).show();
                return;
            }
            String name = nameInput.getText().toString().trim();
            // The trimmed name becomes the file name, so name "Mary" gives appFolder + "Mary.m4a".
            String outPath = appFolder + name + ".m4a";
            try {
                cutClip(clipPath, toSeconds(startPos), toSeconds(endPos), outPath);
            } catch (IOException e) {
                Toast.makeText(RingdroidEditActivity.this, "Could not save the clip", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences prefs = getSharedPreferences("file", MODE_PRIVATE);
            // The slot defaults to "1" and picks the key: slot "2" stores the path under "file2";
            // commit writes synchronously.
            String slot = prefs.getString("audio", "1");
            prefs.edit().putString("file" + slot, outPath).commit();
            // The name goes into PrefsHelper's own prefs file, not into "file".
            PrefsHelper.putString(RingdroidEditActivity.this, "songname", name);
            // RESULT_OK is what makes a calling select screen close as well.
            setResult(RESULT_OK);
            // The recording for the song (slot 2) goes straight on to the merge.
            if (slot.equals("2")) {
                startActivity(new Intent(RingdroidEditActivity.this, Activity_merge_all.class));
            }
            finish();
        }
    }
}
