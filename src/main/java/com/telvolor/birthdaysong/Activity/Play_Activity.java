/*
 * Downloads a song from the URL held in FindDownloadActivity_2.songUrl into a folder on external
 * storage, then plays it with a MediaPlayer. Opening the screen starts a background download task
 * that shows a progress dialog, then a dialog with the saved path. The task writes fileName and
 * filePath, which the play, share and dialog handlers read afterwards. Playback state lives in
 * firstPlay and isPlaying together with the player, which onResume recreates. A self-reposting
 * handler runnable moves the seek bar in whole seconds and stops the player in the last second of
 * the song.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolor.birthdaysong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.BaseFileProvider;

public class Play_Activity extends BaseActivity {
    /**
     * True while no song is set on the player. It is cleared after a successful prepare and start,
     * and set again on completion, on the end check in the ticker and in onResume.
     */
    private boolean firstPlay = true;
    private MediaPlayer mediaPlayer;
    /**
     * The state the play button shows. The click handler toggles it, and the completion and
     * end-of-song paths set it back to false.
     */
    private boolean isPlaying;
    private ImageView playButton, pauseButton;
    private SeekBar seekBar;
    private LinearLayout shareLayout;
    /**
     * Set on the download thread and read by the UI handlers; filePath ends in a slash, so the two
     * are always joined as filePath + fileName.
     */
    public String fileName, filePath;
    private TextView pathText;
    private ProgressDialog downloadDialog;
    private Handler handler = new Handler();
    /**
     * Last playback position in whole seconds, written by the ticker runnable.
     */
    static int currentSecond;
    private boolean enabled = true;
    private static int defaultDelay = 2000;
    ImageView playBackButton;
    int count = 0;
    private boolean cancelled = false;
    /**
     * Keeps the OK button of the saved-path dialog from opening CreationActivity more than once.
     */
    boolean downloadStarted = false;


    /**
     * Resets the guard flag, then runs the task with a one-element array so the URL arrives as
     * arg[0] in downloadFile.
     */
    private void startDownload() {
        String url = FindDownloadActivity_2.songUrl;
        downloadStarted = false;
        new SongDownloadTask().execute(new String[]{url});
    }

    /**
     * Called from showResult only when the download succeeded. OK always dismisses, and only the
     * first press opens CreationActivity and finishes this screen.
     */
    private void showDownloadedDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.thankudialog1);

        // Set through the window attributes before show(), so the animation is used when the
        // dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Log.e("file nu name", filePath + fileName);
        pathText = (TextView) dialog.findViewById(R.id.pathofsong);
        pathText.setText(filePath + fileName);
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (!downloadStarted) {
                    startActivity(new Intent(Play_Activity.this, CreationActivity.class));
                    finish();
                    downloadStarted = true;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (!mediaPlayer.equals(null)) {
            // Stopping and resetting before finish keeps the song from playing on after the screen
            // closes.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        finish();
        // Called after finish() to set the exit animation for this transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // The interstitial is shown only when it exists and has finished loading.
        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.interstitialAd.isLoaded()) {
                SplashActivity.interstitialAd.show();
            }
        }
        // The flag stays false until the OK handler has opened CreationActivity once.
        if (!downloadStarted) {
            startDownload();
        }

        playBackButton = (ImageView) findViewById(R.id.play_back);
        playBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        playButton = (ImageView) findViewById(R.id.play);
        pauseButton = (ImageView) findViewById(R.id.pause);

        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setProgress(0);
        // Max 0 keeps the bar from seeking until prepare sets the real length in seconds.
        seekBar.setMax(0);
        shareLayout = (LinearLayout) findViewById(R.id.btn_Share_ViewAudio);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // While firstPlay is false the player is started or paused, and stop() is valid in
                // both states.
                if (!firstPlay) {
                    mediaPlayer.stop();
                }
                // The URI points at the same file the download wrote. The read-permission flag
                // below lets the app the user picks open it.
                Uri uriTarget = BaseFileProvider.getUriForFile(
                        Play_Activity.this,
                        "com.telvolor.birthdaysong.provider",
                        new File(filePath + fileName));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriTarget);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "share audio file"));
            }
        });

        // Updates the seek bar with the playback position once a second
        // This runnable reposts itself every 1000 ms until onDestroy removes it. It reads the
        // player only while a song is set on it: not before the first play, nor after the end.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mediaPlayer != null && !firstPlay) {
                    // The position comes in milliseconds and is cut to whole seconds, the unit of
                    // the bar.
                    currentSecond = mediaPlayer.getCurrentPosition() / 1000;
                    Log.i("message", "" + currentSecond);
                    seekBar.setProgress(currentSecond);

                    // Both sides are in whole seconds, so the stop happens in the last partial
                    // second. For example, a duration of 180900 ms stops once the position reaches
                    // 180000. The screen then goes back to its state before the first play, as on
                    // completion.
                    if (currentSecond == mediaPlayer.getDuration() / 1000) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        firstPlay = true;
                        isPlaying = false;
                        playButton.setBackgroundResource(R.drawable.ic_play_arrow_black_24dpdf);
                    }
                }
                // Reposted in every case, so the ticker keeps running while idle and starts
                // reading again after the next play.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                // Only user drags seek the player. The progress is in seconds, so 42 becomes
                // seekTo(42000).
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause branch. isPlaying is cleared whether or not the player was actually
                // running.
                if (isPlaying) {
                    //pause the media player
                    playButton.setBackgroundResource(R.drawable.ic_play_arrow_black_24dpdf);
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    isPlaying = false;

                } else {
                    playButton.setBackgroundResource(R.drawable.ic_pause_black_24dpttt);
                    // First play: check that storage is mounted, make sure the folder exists, then
                    // load the downloaded file into the fresh player.
                    if (firstPlay) {
                        File SDCardRoot = null;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String filePath = Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/";
                            SDCardRoot = new File(filePath + "");
                            SDCardRoot.mkdirs();

                        } else {
                            Toast.makeText(Play_Activity.this, "No SDCARD Found!", Toast.LENGTH_SHORT).show();
                        }
                        if (SDCardRoot != null && SDCardRoot.isDirectory()) {
                            try {
                                mediaPlayer.setDataSource(filePath + fileName);
                                Log.e("fileresourceset", filePath + fileName);
                                // Completion puts the screen back into its first-play state.
                                // reset() returns the player to idle so the next setDataSource is
                                // accepted.
                                mediaPlayer.setOnCompletionListener((new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        firstPlay = true;
                                        isPlaying = false;
                                        playButton.setBackgroundResource(
                                                R.drawable.ic_play_arrow_black_24dpdf);
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    }
                                }));
                                // Prepares synchronously on the UI thread. It must finish before
                                // getDuration gives the length used for the bar's max.
                                mediaPlayer.prepare();
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                seekBar.setEnabled(true);
                                mediaPlayer.start();
                                firstPlay = false;
                            } catch (IllegalArgumentException e) {
                                Log.d("IllegarArgument", e.getMessage());
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                Toast.makeText(Play_Activity.this, "File Not Found Please Enter Correct Name", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Resume after a pause. The player still holds the song and its position.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }

                    }
                    isPlaying = true;
                }
            }
        });


        // Stops any loaded song before leaving. Unlike the dialog's OK path, this one passes the
        // isaddshow extra to CreationActivity.
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!firstPlay) {
                    mediaPlayer.stop();
                }
                Intent intent = new Intent(Play_Activity.this, CreationActivity.class);
                intent.putExtra("isaddshow", "isaddshow");
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Raw AsyncTask. Parameters, progress values and the result are Strings passed as Object and
     * cast back in the overrides below.
     */
    class SongDownloadTask extends AsyncTask {
        private ProgressDialog progressDialog;

        protected String downloadFile(String... arg) {
            try {
                URL url = new URL(arg[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Can be -1 when the server sends no length. Then no progress is published and the
                // bar stays at 0.
                int fileLength = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String timestamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                // Keeps the text after the last '/' and prefixes "_". For example,
                // .../songs/happy.mp3 is saved as _happy.mp3.
                fileName = arg[0].substring(arg[0].lastIndexOf('/') + 1, arg[0].length());
                fileName = "_" + fileName;
                filePath = Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/";
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // An existing file with the same name is overwritten.
                OutputStream output = new FileOutputStream(filePath + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow int. For example, 512000
                        // of 1024000 bytes gives 50.
                        publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                        Log.d("VB_Play_Activity", "Progress: " + (int) ((total * 100) / fileLength));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // showResult tells success from failure only by the "Downloaded" prefix of this
                // string.
                return "Downloaded at: " + filePath + fileName;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return "Something went wrong";
            }
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed, then the saved-path dialog is
         * shown for a finished download, or the error for a failed one.
         */
        protected void showResult(String result) {

            // The progress dialog is dismissed before either outcome, since it cannot be cancelled
            // by the user.
            progressDialog.dismiss();
            if (!result.startsWith("Downloaded")) {
                Toast.makeText(Play_Activity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            showDownloadedDialog();

        }


        protected void updateProgress(String... progress) {
            // The value is the percentage string built in downloadFile.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // execute() got a String[], and varargs pass that array through unchanged, so this
            // cast succeeds.
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Play_Activity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user waits on this screen until the download ends.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog, a horizontal progress dialog that is shown here as well as
        // returned; any other id returns null.
        switch (id) {
            case 0:
                downloadDialog = new ProgressDialog(Play_Activity.this);
                downloadDialog.setMessage("Downloading file..");
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                return downloadDialog;
            default:
                return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button goes back to the play icon because the player below is always replaced.
        playButton.setBackgroundResource(R.drawable.ic_play_arrow_black_24dpdf);
        // The player is created here, not in onCreate, so mediaPlayer stays null until the first
        // onResume. Each resume releases the last one and starts again from the first play.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        firstPlay = true;
        isPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the ticker first stops it from touching the player after release.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
