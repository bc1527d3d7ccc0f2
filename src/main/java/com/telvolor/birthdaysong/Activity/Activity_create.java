/*
 * Lets the user pick a birthday song and reach the audio select and edit screens, while showing
 * ads and asking for storage, audio and settings permissions. onCreate shows SplashActivity's
 * interstitial if it is ready, loads the banner, requests permissions and wires the buttons to
 * other activities. State moves through SharedPreferences. Each onResume reads the song index from
 * the "Login" store under "position" and copies that song's two raw clips to Birthdaysongs/0.m4a
 * and 1.m4a on external storage. The "file" store supplies the two labels and receives an "audio"
 * flag ("1" or "2") before RingdroidSelectActivity opens, and onDestroy clears "Login".
 */
package com.telvolor.birthdaysong.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvolor.birthdaysong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ActivityPermissions;
import unnamed.BaseActivity;
import unnamed.ContextPermissions;

public class Activity_create extends BaseActivity implements
        TextToSpeech.OnInitListener {
    LinearLayout recordButton, playButton, chooseSongButton;
    LinearLayout addButton;
    ImageView backButton;
    TextView audio1Text;
    TextView audio2Text;
    public static String statusText = "";
    /**
     * Song index as text from the "Login" store, reloaded in every onResume; the empty string
     * means no song is chosen, and RecordClickListener refuses to continue then.
     */
    String position;
    /**
     * Absolute paths of the copied first and second clips, set in onResume only after the matching
     * copy returns without an IOException; otherwise they keep their earlier value.
     */
    String path1 = "";
    String path2 = "";

    protected static final String TAG = "Activity_create";
    AdView adView;
    /**
     * rawIds1 and rawIds2 are parallel: index songIndex in both gives the two clips of the same song. The
     * stored "position" indexes both arrays, so they must keep the same length and order.
     */
    int [] rawIds1={R.raw.happy1,R.raw.happpy_bday1,R.raw.girl_wish1,R.raw.remix1};
    int [] rawIds2={R.raw.happy2,R.raw.happpy_bday2,R.raw.girl_wish2,R.raw.remix2};
    /**
     * Copies one raw resource into filePath, creating or truncating that file, through a 1024-byte
     * buffer until read returns zero or less (-1 at end of stream); the finally block closes both
     * streams even when a read or write throws, and the IOException still reaches the caller.
     */
    private void copyRawResource(int resId,String filePath) throws IOException {
        FileOutputStream fos  = new FileOutputStream(filePath);
        InputStream is        = getResources().openRawResource(resId);
        byte[] buf = new byte[1024];
        try {
            int read;
            while ((read = is.read(buf)) > 0)
                fos.write(buf, 0, read);
        }
        finally {
            is.close();
            fos.close();
        }
    }
    /**
     * Required by TextToSpeech.OnInitListener; the init status is ignored.
     */
    @Override
    public void onInit(int status) {

    }
    void requestPermissions()
    {

        // A request is made when any one of the four permissions is denied.
        if (
                    ContextPermissions.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||

                            ContextPermissions.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ||
                            ContextPermissions.checkPermission(this, android.Manifest.permission.RECORD_AUDIO)
                                    != PackageManager.PERMISSION_GRANTED||
                            ContextPermissions.checkPermission(this, android.Manifest.permission.WRITE_SETTINGS)
                                    != PackageManager.PERMISSION_GRANTED) {

            // Nothing is requested only when the system wants a rationale for all four
            // permissions; if even one does not, the full set of four is requested under code 1,
            // including any already granted.
            if (
                    ActivityPermissions.shouldShowRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            ActivityPermissions.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            ActivityPermissions.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO) &&
                            ActivityPermissions.shouldShowRationale(this, Manifest.permission.WRITE_SETTINGS))
            {
                // a rationale is due for every permission; nothing is requested
            } else {
                ActivityPermissions.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_SETTINGS},
                        1);
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one requestPermissions uses, is handled, and the outcome is
        // only written to the log.
        switch (requestCode) {
            case 1: {

                if (
                        permissions.length == 1 &&
                                permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE &&
                                grantResults[0] == PackageManager.PERMISSION_GRANTED&&
                                permissions.length == 2 &&
                                permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                                grantResults[1] == PackageManager.PERMISSION_GRANTED&&
                                permissions.length == 3 &&
                                permissions[2] == Manifest.permission.RECORD_AUDIO &&
                                grantResults[2] == PackageManager.PERMISSION_GRANTED&&
                                permissions.length == 4 &&
                                permissions[3] == Manifest.permission.WRITE_SETTINGS &&
                                grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        ) {
                    Log.e("pe", "yes");

                } else {

                    Log.e("pe", "no");
                }
                return;
            } 
            default:
                Log.e("pe1", "no1");
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the slide animation applies
        // to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }
    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merge);
        // The interstitial is shared through SplashActivity's static field and shown only once it
        // has loaded; otherwise the screen opens without it.
        if (SplashActivity.interstitialAd != null && SplashActivity.interstitialAd.isLoaded()) {
            SplashActivity.interstitialAd.show();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView = (AdView)findViewById(R.id.ad_video_one);
        adView.loadAd(adRequest);
        // Permissions are requested on every creation of this screen, and the buttons wired below
        // do not wait for the answer.
        requestPermissions();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_create.this, Activity_List_of_server_song.class));
            }
        });
        playButton = findViewById(R.id.btn_play);
        audio1Text = findViewById(R.id.audio1);
        audio2Text = findViewById(R.id.audio2);

        recordButton = findViewById(R.id.btn_record);
        audio1Text.setOnClickListener(new Audio1ClickListener());

        recordButton.setOnClickListener(new RecordClickListener());
        chooseSongButton = findViewById(R.id.tv_choose_song);
        // The all-songs entry opens FindDownloadActivity_2 with the same isaddshow extra that the
        // choose-song button passes to Activity_List_of_songs.
        findViewById(R.id.tv_all_song).setOnClickListener(new FindSongClickListener());


        backButton = findViewById(R.id.merge_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            }
        });
        chooseSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Activity_create.this, Activity_List_of_songs.class);
                intent.putExtra("isaddshow","isaddshow");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Clearing "Login" removes the stored position, so once this activity is destroyed no song
        // index remains until one is written again.
        sharedPreferences.edit().clear().commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Labels are reread on every resume, so values written while another screen was on top
        // appear; a missing key falls back to "Record audio".
        SharedPreferences sharedPreferences = getSharedPreferences("file", Context.MODE_PRIVATE);
        audio1Text.setText(sharedPreferences.getString("file1", "Record audio"));
        audio2Text.setText(sharedPreferences.getString("file2", "Record audio"));
    position=getSharedPreferences("Login", Context.MODE_PRIVATE).getString("position","");
    // The position is parsed as an index into both rawIds arrays; non-integer text throws
    // NumberFormatException and an index outside 0..3 throws ArrayIndexOutOfBoundsException,
    // neither caught here. Example: "2" copies girl_wish1 to Birthdaysongs/0.m4a and girl_wish2 to
    // Birthdaysongs/1.m4a.
    if (!position.equals(""))
    {
        int songIndex= Integer.parseInt(position);
        int[] rawIds = {rawIds1[songIndex], rawIds2[songIndex]};
        String filePath;
        int i = 0;
        // The copy repeats on every onResume while a position is stored, overwriting both files
        // each time.
        for (int rawId : rawIds) {

            try {
                filePath = Environment.getExternalStorageDirectory()+"/Birthdaysongs";
                File BirthdaySongsDir = new File(filePath);
                // mkdirs is true only when it creates the folder, so isDirectory covers one that
                // already exists; if neither holds, this clip is skipped and its path stays
                // unchanged.
                if (BirthdaySongsDir.mkdirs() || BirthdaySongsDir.isDirectory()) {

//                copy audio file from raw resources to the BirthdaySongsDir directory
                    copyRawResource(rawId, filePath + File.separator + i + ".m4a");
                    if (i == 0) {
                        path1= BirthdaySongsDir.getAbsolutePath() + "/" + i + ".m4a";

                    }
                    else {
                        path2 = BirthdaySongsDir.getAbsolutePath() + "/" + i + ".m4a";
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Incremented outside the try, so even after a failed first copy the second clip still
            // goes to 1.m4a and path2.
            i++;
        }

    }
    }

    class Audio1ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // Marks clip one by writing "audio" = "1"; commit writes synchronously, so the value
            // is stored before the select screen starts.
            SharedPreferences sharedPreferences = getSharedPreferences("file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("audio","1");
            editor.commit();
            Intent senderActivity = new Intent(Activity_create.this,RingdroidSelectActivity.class);
            startActivity(senderActivity);
        }
    }
    class RecordClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // position is only filled in onResume, so this test reflects the song stored when the
            // screen last resumed.
            if (position.equals(""))
            {
                Toast.makeText(Activity_create.this, "Please Choose Birthday Song", Toast.LENGTH_SHORT).show();
            }
            else {

                SharedPreferences sharedPreferences=getSharedPreferences("file",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("audio","2");
                editor.commit();
                // Two screens start back to back: RingdroidSelectActivity, then
                // RingdroidEditActivity for a result under code 1, launched last so it opens on
                // top; any exception from that second launch is only logged.
                startActivity(new Intent(Activity_create.this,RingdroidSelectActivity.class));
                try {
                    Uri audioUri ;

                    audioUri = Uri.parse("record");
                    Intent intent = new Intent(Intent.ACTION_EDIT, audioUri);
                    intent.putExtra("was_get_content_intent", true);
                    intent.setClassName("com.telvolor.birthdaysong", "com.telvolor.birthdaysong.Activity.RingdroidEditActivity");
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
//            Couldn't start editor

                    Log.e("Ringdroid", "Couldn't start editor");
                }
            }


        }
    }
    class FindSongClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

           Intent intent=new Intent(Activity_create.this,FindDownloadActivity_2.class);
            intent.putExtra("isaddshow","isaddshow");
            startActivity(intent);


        }
    }



}
