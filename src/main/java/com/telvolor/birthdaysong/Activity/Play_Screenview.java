/*
 * Plays a created song file, whose path comes in the "audiopath" intent extra, through a VideoView
 * that stays hidden behind an image layout until the first play press. Preparation sets the seek
 * bar's max to the duration in milliseconds. While playing, a handler runnable moves the bar every
 * 500 ms. Play, completion and the pause branch share the playing and isPreviewing flags to swap
 * views, icons and the update loop. Share inserts a banner drawable into MediaStore once and sends
 * that image.
 */
package com.telvolor.birthdaysong.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telvolor.birthdaysong.R;

import java.io.File;

import unnamed.BaseActivity;

public class Play_Screenview extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    VideoView videoView;
    LinearLayout imageLayout;
    Button shareButton;
    ImageView backButton;
    Button playButton;
    SeekBar seekBar;
    TextView titleView;
    /**
     * Path of the song file, read from the intent in onCreate before initViews uses it for the
     * title.
     */
    String audioPath = "";
    /**
     * Length in milliseconds, set when the VideoView is prepared; 0 before that.
     */
    int duration = 0;
    Handler handler = new Handler();
    /**
     * isPreviewing is true while the image layout covers the hidden video view. fromList false
     * means the song was just created, which triggers the toast.
     */
    boolean isPreviewing = true, fromList = false;
    /**
     * Mirrors the play button: true after a press that started playback, false after a pause or
     * completion.
     */
    boolean playing = false;
    Runnable stopTask = new StopRunnable();
    Runnable progressTask = new ProgressUpdater();
    /** The banner's image in MediaStore, inserted on the first share only. */
    String imageUri;

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vvScreen);
        imageLayout = (LinearLayout) findViewById(R.id.ivScreen);
        shareButton = (Button) findViewById(R.id.btn_Share_ViewAudio);
        shareButton.setOnClickListener(new ShareClickListener());
        backButton = (ImageView) findViewById(R.id.btn_Back_ViewVideo);
        backButton.setOnClickListener(new BackClickListener());
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (Button) findViewById(R.id.btn_PlayVideo_ViewVideo);
        playButton.setOnClickListener(new PlayClickListener());
        this.titleView = (TextView) findViewById(R.id.tvVideoTitle);
        // The title shows the full path only when the file exists on disk.
        File f = new File(audioPath);
        if (f.exists()) {
            this.titleView.setText(f.toString());
        } else {
            this.titleView.setText("");
        }
    }

    @Override
    @SuppressLint({"NewApi", "DefaultLocale"})
    @TargetApi(9)
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // Returns RESULT_OK to the activity that started this screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. onDestroy clears the
        // keep-screen-on flag.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play__screenview);
        Intent intent = getIntent();
        audioPath = intent.getStringExtra("audiopath");
        fromList = intent.getBooleanExtra("fromList", false);

        if (!fromList) {
            Toast.makeText(getApplicationContext(), "Your song has been created\nCheck your application folder", Toast.LENGTH_LONG).show();
        }
        initViews();
        isPreviewing = true;
        // Preparation runs in the background; PlaybackPreparedListener fills in the duration when
        // it is ready.
        videoView.setVideoPath(audioPath);
        seekBar.setProgress(0);
        videoView.setOnErrorListener(new PlaybackErrorListener());
        videoView.setOnPreparedListener(new PlaybackPreparedListener());
        videoView.setOnCompletionListener(new PlaybackCompletionListener());
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView.suspend();
        videoView.destroyDrawingCache();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the thumb is released. The progress is already in milliseconds because
        // the max is the duration.
        videoView.seekTo(seekBar.getProgress());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class StopRunnable implements Runnable {
        StopRunnable() {

        }

        public void run() {
            handler.removeCallbacks(stopTask);
        }
    }

    class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {
        }

        public void onClick(View view) {
            // The banner is inserted once per activity instance, and later shares reuse the stored
            // URI. A null result means the insert failed, and nothing is shared.
            if (imageUri == null) {
                imageUri = MediaStore.Images.Media.insertImage(getContentResolver(),
                        BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null);
            }
            if (imageUri == null) {
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("image/*");
            shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            startActivity(Intent.createChooser(shareintent, "Share Image using"));
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View view) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            onBackPressed();
        }
    }

    class ProgressUpdater implements Runnable {
        ProgressUpdater() {

        }

        /**
         * While playing, the bar follows the position in milliseconds and the task reposts itself.
         * At the first tick when playback has stopped, the bar jumps to the full duration and the
         * loop ends.
         */
        public void run() {
            if (videoView.isPlaying()) {
                seekBar.setProgress(videoView.getCurrentPosition());
                handler.postDelayed(progressTask, 500);
                return;
            }
            seekBar.setProgress(duration);
            handler.removeCallbacks(progressTask);
        }
    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        PlaybackCompletionListener() {
        }

        /**
         * Resets the bar and icon, ends the update loop and brings back the image, so the next
         * press starts from 0.
         */
        public void onCompletion(MediaPlayer player) {
            playButton.setBackgroundResource(R.drawable.video_play);
            seekBar.setProgress(0);
            handler.removeCallbacks(progressTask);
            playing = false;
            imageLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            isPreviewing = true;
        }
    }

    class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
        PlaybackPreparedListener() {

        }

        public void onPrepared(MediaPlayer player) {
            // For example, a 180900 ms song gives the bar a max of 180900.
            duration = videoView.getDuration();
            seekBar.setMax(duration);
        }
    }

    class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        PlaybackErrorListener() {
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so VideoView shows no dialog of its own.
            return true;
        }
    }

    class PlayClickListener implements View.OnClickListener {
        PlayClickListener() {

        }

        public void onClick(View v) {
            // The first press swaps the image for the video view.
            if (isPreviewing) {
                imageLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                isPreviewing = false;
            }
            if (playing) {
                videoView.pause();
                handler.removeCallbacks(progressTask);
                playButton.setBackgroundResource(R.drawable.video_play);
            } else {
                // Playback resumes from the bar's position, so a seek made while paused takes
                // effect, and a finished song restarts from 0.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressTask, 500);
                playButton.setBackgroundResource(R.drawable.video_pause);
            }
            // Toggled after the branch, which ran on the old value.
            playing = !playing;
        }
    }
}
