/*
 * Lists the .mp3 recordings in a fixed folder on external storage, newest first, and hands them to
 * a CreationAdapter that shows and plays them. onCreate does all the work once. It loads the
 * banner ad, wires the back arrow and starts a permission request. It then creates the folder if
 * needed, scans it, and fills the parallel paths and names lists that the adapter receives. The
 * adapter owns a media player, and both onBackPressed and onDestroy release it when it exists.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityPermissions;
import unnamed.ContextPermissions;
import unnamed.CreationAdapter;

public class CreationActivity extends Activity {
    CreationAdapter adapter;
    AdView adView;
    File appFolder;
    LinearLayout emptyView;
    private String[] fileNames;
    private String[] filePaths;
    private File[] files;
    /**
     * names and paths are parallel: index i of each belongs to the same file. The adapter gets
     * both lists, so any change must keep them the same length and order.
     */
    List<String> names;
    List<String> paths;
    private StringBuilder pathBuilder;
    private ImageView backButton;
    ListView songList;

    /**
     * Runs the same player cleanup as the hardware Back key, then sets the slide transition again.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            CreationActivity.this.onBackPressed();
            CreationActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        }
    }

    /**
     * Matches ".mp3" anywhere in the name and is case-sensitive: "a.mp3.bak" passes, "a.MP3" does
     * not.
     */
    class Mp3Filter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.contains(".mp3");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        AdRequest adRequest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_activity);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // The ad is loaded into the AdView found in the layout by id.
        adRequest = new AdRequest.Builder().build();
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView = (AdView) findViewById(R.id.ad_video_one);
        this.adView.loadAd(adRequest);
        this.backButton = (ImageView) findViewById(R.id.iv_Back);
        this.backButton.setOnClickListener(new BackClickListener());
        this.emptyView = (LinearLayout) findViewById(R.id.txtNoCre);
        this.songList = (ListView) findViewById(R.id.gridview);
        // Permission requests are asynchronous: the scan below runs at once, before any answer
        // comes back.
        requestPermissions();
        this.paths = new ArrayList<>();
        this.names = new ArrayList<>();
        // Only readable and writable storage counts; in any other state appFolder stays null and
        // the list comes out empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.pathBuilder = new StringBuilder();
            // The path is the external storage root plus a fixed folder name that ends in a
            // separator.
            this.pathBuilder.append(Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/");
            this.appFolder = new File(this.pathBuilder.toString());
            // The result of mkdirs is ignored; the isDirectory check below skips the scan if the
            // folder could not be made.
            this.appFolder.mkdirs();
        } else {
            Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_SHORT).show();
        }
        if (this.appFolder != null && this.appFolder.isDirectory()) {
            int i;
            this.files = this.appFolder.listFiles(new Mp3Filter());
            // listFiles gives null when the folder can't be read, e.g. before storage is granted.
            if (this.files == null) {
                this.files = new File[0];
            }
            // listFiles gives no order of its own: oldest first, so that the reverse below puts the newest first.
            Arrays.sort(this.files, (first, second) -> Long.compare(first.lastModified(), second.lastModified()));
            this.filePaths = new String[this.files.length];
            this.fileNames = new String[this.files.length];
            // Each file is written to the arrays and the lists at the same index, which keeps them
            // parallel.
            for (i = 0; i < this.files.length; i++) {
                Log.e("perfectpath", this.files[i].getAbsolutePath());
                this.filePaths[i] = this.files[i].getAbsolutePath();
                this.fileNames[i] = this.files[i].getName();
                this.paths.add(this.files[i].getAbsolutePath());
                this.names.add(this.files[i].getName());
            }
        }
        // Exactly one of the empty view and the list is shown.
        if (this.paths.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.songList.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.songList.setVisibility(View.VISIBLE);
        }
        // Newest recordings first
        Collections.reverse(this.paths);
        Collections.reverse(this.names);
        // The adapter gets the reversed lists, so position 0 is the most recently modified file.
        this.adapter = new CreationAdapter(this, R.layout.list_item_mycreation, this.paths, this.names);
        this.songList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Asks when any of the four permissions is denied and at least one of them has no rationale to
     * show; the request code is 1.
     */
    void requestPermissions() {
        // Example: storage is granted but RECORD_AUDIO is denied and has no rationale due. The
        // first group is true and the second is true, so all four permissions are asked for again.
        if ((ContextPermissions.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) && (!ActivityPermissions.shouldShowRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || !ActivityPermissions.shouldShowRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") || !ActivityPermissions.shouldShowRationale(this, "android.permission.RECORD_AUDIO") || !ActivityPermissions.shouldShowRationale(this, "android.permission.WRITE_SETTINGS"))) {
            ActivityPermissions.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.WRITE_SETTINGS"}, 1);
        }
    }

    /**
     * Stops the player only if it is playing, then releases it before finish, so playback does not
     * outlive the screen.
     */
    public void onBackPressed() {
        // adapter is only set at the end of onCreate, so this relies on onCreate having finished.
        if (this.adapter.mediaPlayer != null) {
            if (this.adapter.mediaPlayer.isPlaying()) {
                this.adapter.mediaPlayer.stop();
            }
            this.adapter.mediaPlayer.release();
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    /** Releases the adapter's player however the screen goes, not only on Back. */
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter.mediaPlayer != null) {
            this.adapter.mediaPlayer.release();
        }
    }
}
