/*
 * Takes a first name typed by the user, checks for a network and a non-empty entry, and posts a
 * request to a song web service with the name in its address. An AsyncTask queues the request with
 * Volley. On any response, the name is turned into the address of an .mp3 file, kept in the static
 * songUrl, and Play_Activity is started. On any error a toast is shown. The static searchName
 * links the steps: the click handler writes it and the response listener reads it later.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvolor.birthdaysong.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import unnamed.BaseActivity;
import unnamed.InputValidator;

public class FindDownloadActivity_2 extends BaseActivity {
    private static int requestTimeout = 2000;
    protected static final String TAG = "FindDownloadActivity_2";
    AdView adView;
    ImageView backButton;
    private ImageView backVideoButton;
    public EditText nameInput;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity.
     */
    private Handler messageHandler;
    public String searchUrl;
    private Button searchButton;
    /**
     * Static so the value written on click is still there when the asynchronous response listener
     * runs.
     */
    public static String searchName = "";
    /**
     * Public and static, so the built song address outlives this screen.
     */
    public static String songUrl;

    class MainBackClickListener implements View.OnClickListener {
        MainBackClickListener() {
        }

        public void onClick(View v) {
            FindDownloadActivity_2.this.onBackPressed();
            FindDownloadActivity_2.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        }
    }

    class SearchClickListener implements View.OnClickListener {

        SearchClickListener() {
        }

        public void onClick(View arg0) {
            try {
                if (FindDownloadActivity_2.this.isNetworkAvailable()) {
                    FindDownloadActivity_2.searchName = FindDownloadActivity_2.this.nameInput.getText().toString();
                    // All spaces are removed, not just those at the ends: "Anna Maria" becomes
                    // "AnnaMaria".
                    FindDownloadActivity_2.searchName = FindDownloadActivity_2.searchName.replace(" ", "");
                    FindDownloadActivity_2.searchName.trim();
                    // The check runs on the EditText through InputValidator, not on searchName.
                    if (FindDownloadActivity_2.this.isNameEntered()) {
                        // The task only queues a Volley request and returns; the outcome arrives
                        // later through the listeners.
                        new SongFetchTask(FindDownloadActivity_2.this, null).execute(new Void[0]);
                        Toast.makeText(FindDownloadActivity_2.this.getApplicationContext(), "Please wait ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(FindDownloadActivity_2.this.getApplicationContext(), "Please Type First Name !", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(FindDownloadActivity_2.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    class SongErrorListener implements Response.ErrorListener {
        SongErrorListener() {
        }

        /**
         * Every error, whatever its cause, shows the same toast and sends message 99 to the
         * handler.
         */
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(FindDownloadActivity_2.this, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
            // NotFoundHandler acts only on 97, so message 99 changes nothing there.
            FindDownloadActivity_2.this.messageHandler.sendMessage(FindDownloadActivity_2.this.messageHandler.obtainMessage(99));
            NetworkResponse response = error.networkResponse;
            // Only server errors that carry a response reach the parsing; other errors stop after
            // the toast.
            if (error instanceof ServerError && response != null) {
                try {
                    // Parses the error body; the result is not used
                    new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * doInBackground runs on a worker thread but only builds and queues the request. Volley does
     * the network call on its own threads and calls the listeners on the main thread.
     */
    class SongFetchTask extends AsyncTask<Void, String, Void> {
        private SongFetchTask() {
        }

        /**
         * Both arguments are ignored; the task reaches the activity through the inner-class link.
         */
        SongFetchTask(FindDownloadActivity_2 activity, String extra) {
            this();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // The name goes into the address without URL encoding, apart from the spaces already
            // removed.
            FindDownloadActivity_2.this.searchUrl = "http://www.1happybirthday.com/play_song.php?name/" + FindDownloadActivity_2.searchName + "/";
            StringRequest songRequest = new SongRequest(Request.Method.POST, FindDownloadActivity_2.this.searchUrl, new SongResponseListener(), new SongErrorListener());
            // 60-second timeout and one retry. With multiplier 1, Volley's backoff adds the
            // current timeout again, so the retry waits up to 120 seconds.
            songRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            // A new request queue is created for each search.
            Volley.newRequestQueue(FindDownloadActivity_2.this.getApplicationContext()).add(songRequest);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the not-found toast for message 97 and ignores every other code.
     */
    class NotFoundHandler extends Handler {
        NotFoundHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 97:
                    Toast.makeText(FindDownloadActivity_2.this.getApplicationContext(), "Sorry name not found Please enter right name!!", Toast.LENGTH_LONG).show();
                default:
            }
        }
    }

    /**
     * Adds nothing to StringRequest; the POST sends no form parameters.
     */
    class SongRequest extends StringRequest {
        SongRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }
    }

    /**
     * Unlike the main back arrow, this finishes directly and does not go through onBackPressed.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            FindDownloadActivity_2.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            FindDownloadActivity_2.this.finish();
        }
    }

    class SongResponseListener implements Response.Listener<String> {
        SongResponseListener() {
        }

        /**
         * The response body is not read: any success leads to the next screen.
         */
        public void onResponse(String response) {
            FindDownloadActivity_2.songUrl = FindDownloadActivity_2.searchName;
            Log.d("song create", FindDownloadActivity_2.songUrl);
            // With an empty name the method stops here and the screen stays open.
            if (FindDownloadActivity_2.songUrl.equalsIgnoreCase("")) {
                return;
            }
            // First letter upper-cased, the rest lower-cased, with ".mp3" added on a fixed storage
            // host: "aNNA" becomes "Anna.mp3".
            FindDownloadActivity_2.songUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/" + FindDownloadActivity_2.songUrl.substring(0, 1).toUpperCase() + FindDownloadActivity_2.songUrl.substring(1).toLowerCase() + ".mp3";
            Log.d("song create", FindDownloadActivity_2.songUrl);
            Intent nextScreen = new Intent(FindDownloadActivity_2.this, Play_Activity.class);
            nextScreen.putExtra("isaddshow", "isaddshow");
            FindDownloadActivity_2.this.startActivity(nextScreen);
            // finish removes this screen, so Back from the player skips it.
            FindDownloadActivity_2.this.finish();
        }
    }

    /**
     * This runs before onCreate, so searchUrl is built from the searchName of an earlier search.
     * doInBackground overwrites it before the request is made.
     */
    public FindDownloadActivity_2() {
        this.searchUrl = "http://birthdaysongswithnames.com/person-names/" + searchName + "/";
        this.messageHandler = new NotFoundHandler();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    public void onCreate(Bundle savedInstanceState) {
        AdRequest adRequest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_download_2);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        adRequest = new AdRequest.Builder().build();
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView = (AdView) findViewById(R.id.ad_video_one);
        this.adView.loadAd(adRequest);
        this.backButton = (ImageView) findViewById(R.id.main_back);
        this.backButton.setOnClickListener(new MainBackClickListener());
        this.backVideoButton = (ImageView) findViewById(R.id.btn_Back_ViewVideo);
        this.backVideoButton.setOnClickListener(new BackClickListener());
        this.nameInput = (EditText) findViewById(R.id.editText);
        this.searchButton = (Button) findViewById(R.id.button);
        this.searchButton.setOnClickListener(new SearchClickListener());
    }

    public void onResume() {
        super.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The OK result from request 11 is passed on to the caller and this screen closes.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    private boolean isNameEntered() {
        if (InputValidator.isValid(this.nameInput)) {
            return true;
        }
        return false;
    }
}
