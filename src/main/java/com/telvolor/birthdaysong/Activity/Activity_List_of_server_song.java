/*
 * Fetches a list of birthday songs from a web service, shows them in a list where each row can
 * stream its song through one shared MediaPlayer, and can download a song and pass it to a share
 * chooser. onCreate warns when offline and then starts LoadSongsTask, which fills songs in the
 * background and builds the SongAdapter once it finishes. Rows and PlayTask share player and
 * playingPosition: a row click resets the player, PlayTask sets the data source and prepares it
 * off the UI thread, then starts it and refreshes the list so only the playing row is highlighted.
 * A share click stores the song's URL in shareUrl before ShareTask reads it.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectionDetector;
import unnamed.HttpService;
import unnamed.Song;
import unnamed.BaseActivity;
import unnamed.BaseFileProvider;

public class Activity_List_of_server_song extends BaseActivity {

    private ListView listView;
    /**
     * One MediaPlayer serves every row: it is reset before each new data source and released in
     * onDestroy.
     */
    private MediaPlayer player;
    ConnectionDetector connectionChecker;
    RelativeLayout progressLayout;
    ImageView backButton;

    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed has begun finishing the activity, so the slide animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_day_list);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        this.backButton = (ImageView) findViewById(R.id.b_day_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_List_of_server_song.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                Activity_List_of_server_song.this.onBackPressed();
                // Stops playback after the back navigation has been requested, so a streaming song
                // does not keep playing once the screen closes.
                Activity_List_of_server_song.this.player.stop();
            }
        });
        // Created after the back listener is attached, but before any click can reach it, because
        // clicks are only delivered after onCreate returns.
        this.player = new MediaPlayer();
        this.progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);
        this.connectionChecker = new ConnectionDetector(getApplicationContext());
        // Only shows a warning when offline; the song download below is still started either way.
        checkConnection();
        initViews();
        // LoadSongsTask ignores its parameters, so an empty array is passed.
        new LoadSongsTask().execute(new String[0]);
    }

    void checkConnection() {
        // Builds a fresh ConnectionDetector on each call, replacing the one from onCreate, and
        // queries it once.
        this.connectionChecker = new ConnectionDetector(getApplicationContext());
        if (!this.connectionChecker.isConnected()) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setTitle("Internet Connection Required");
            alertBox.setMessage("Please connect to working Internet connection");
            alertBox.setPositiveButton("Ok", new DialogOkListener());
            alertBox.show();
        }
    }

    void initViews() {
        this.listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * Filled by LoadSongsTask on a background thread and cleared in its onPreExecute; adapter
     * stays null until that task's onPostExecute builds it.
     */
    ArrayList<Song> songs = new ArrayList<>();
    SongAdapter adapter = null;

    private class SongAdapter extends ArrayAdapter<Song> {
        /**
         * Holds a copy of the list given to the constructor; getCount and getView read only this
         * copy, so later changes to songs appear only when a new adapter is built.
         */
        private ArrayList<Song> items = new ArrayList<>();

        private class ViewHolder {
            ImageView albumImage;
            ImageView eqImage;
            ImageView imgCell;
            ImageView playButton;
            ImageView shareButton;
            TextView subtitle;
            TextView title;

            private ViewHolder() {
            }
        }

        public SongAdapter(Context context, int resource, ArrayList<Song> objects) {
            super(context, resource, objects);
            this.items.addAll(objects);
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Inflates a new row on every call and ignores convertView, so no state carries over
         * between rows; each row's look depends only on player.isPlaying() and playingPosition.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.layout_list_item, null);
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.albumImage = (ImageView) row.findViewById(R.id.imgview);
            holder.playButton = (ImageView) row.findViewById(R.id.btn_play);
            holder.shareButton = (ImageView) row.findViewById(R.id.share);
            holder.imgCell = (ImageView) row.findViewById(R.id.img_cell);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            // The share button starts hidden and is shown only on the row that is currently
            // playing.
            holder.shareButton.setVisibility(View.GONE);
            holder.eqImage = (ImageView) row.findViewById(R.id.eq_image);
            // When nothing is playing, none of these branches run and the row keeps the layout's
            // default look, including after a song was stopped or finished.
            if (Activity_List_of_server_song.this.player.isPlaying()) {
                if (position == Activity_List_of_server_song.this.playingPosition) {
                    holder.playButton.setImageResource(R.drawable.pause2);
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.eqImage.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    // The #AARRGGBB form with alpha bf gives a partly transparent black subtitle
                    // under the black title.
                    holder.subtitle.setTextColor(Color.parseColor("#bf000000"));
                } else {
                    holder.imgCell.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.eqImage.setVisibility(View.GONE);
                    holder.title.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.subtitle.setTextColor(Color.parseColor("#bfFFFFFF"));
                }
            }
            // Three cases: tapping the playing row stops it; tapping another row while playing
            // switches songs; tapping with nothing playing starts that row. Example: row 2 is
            // playing and row 0 is tapped, so playingPosition becomes 0, the list is redrawn, the
            // player is reset, and PlayTask prepares row 0's URL.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Activity_List_of_server_song.this.player.isPlaying()) {
                        if (position == Activity_List_of_server_song.this.playingPosition) {
                            holder.playButton.setImageResource(R.drawable.play22222);
                            holder.imgCell.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.eqImage.setVisibility(View.GONE);
                            holder.title.setTextColor(Color.parseColor("#ffffff"));
                            holder.subtitle.setTextColor(Color.parseColor("#bfffffff"));
                            // Stores the same position again, so a later redraw still treats this
                            // row as the selected one.
                            Activity_List_of_server_song.this.playingPosition = position;
                            Activity_List_of_server_song.this.player.stop();
                            return;
                        } else {
                            holder.imgCell.setVisibility(View.VISIBLE);
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.eqImage.setVisibility(View.VISIBLE);
                            holder.title.setTextColor(Color.parseColor("#000000"));
                            holder.subtitle.setTextColor(Color.parseColor("#bf000000"));
                            Activity_List_of_server_song.this.playingPosition = position;
                            // Redraws while the old song is still playing, and playingPosition has
                            // already moved, so the old row loses its highlight and the new row
                            // gains it.
                            Activity_List_of_server_song.this.adapter.notifyDataSetChanged();
                            // reset returns the player to the idle state, which setDataSource in
                            // PlayTask needs before it accepts a new source.
                            Activity_List_of_server_song.this.player.reset();
                            new PlayTask().execute(new String[]{SongAdapter.this.items.get(position).getUrl()});
                            return;
                        }
                    }
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.playButton.setImageResource(R.drawable.pause2);
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.eqImage.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.subtitle.setTextColor(Color.parseColor("#bf000000"));
                    Activity_List_of_server_song.this.player.reset();
                    // At this point isPlaying() is false, so the requested redraw shows no
                    // highlight; the redraw in PlayTask.onPostExecute shows it once playback has
                    // started.
                    Activity_List_of_server_song.this.adapter.notifyDataSetChanged();
                    new PlayTask().execute(new String[]{SongAdapter.this.items.get(position).getUrl()});
                    // Set after PlayTask is started, but PlayTask's onPostExecute can only run
                    // after this handler returns, so its redraw sees the new position.
                    Activity_List_of_server_song.this.playingPosition = position;
                }
            });
            holder.title.setText(this.items.get(position).getName());
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Activity_List_of_server_song.this.player.stop();
                    // ShareTask takes no parameters, so the URL is passed through this field.
                    Activity_List_of_server_song.this.shareUrl = SongAdapter.this.items.get(position).getUrl();
                    new ShareTask().execute(new String[0]);
                }
            });
            return row;
        }
    }

    String shareUrl = "";
    /**
     * Defaults to 0 and is only compared while the player is playing, so its value before the
     * first play has no effect.
     */
    int playingPosition;

    private class LoadSongsTask extends AsyncTask<String, Integer, String> {
        boolean flag;
        String label;

        private LoadSongsTask() {
            this.label = "";
            this.flag = false;
        }

        /**
         * Sends a GET request, reads the "AllDetails" array from the top-level JSON object, and
         * adds one Song per entry with its name and url. optString yields an empty string for a
         * missing key instead of throwing. A null response adds nothing, and a JSONException keeps
         * the entries parsed before it. The returned value is always null and is not used.
         */
        protected String doInBackground(String... params) {
            String json = new HttpService().request("http://songs.example/webix/service/get_happy_birthday_songs", HttpService.GET);
            Log.d("Response: ", "> " + json);
            if (json != null) {
                try {
                    JSONArray jsonArray = new JSONObject(json).getJSONArray("AllDetails");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Song song = new Song();
                        song.setName(jsonObject.optString("name"));
                        song.setUrl(jsonObject.optString("url"));
                        Activity_List_of_server_song.this.songs.add(song);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread after doInBackground, so the adapter is built
            // only from the completed list.
            this.progressDialog.dismiss();
            // A new adapter is created on each load because it copies songs at construction.
            Activity_List_of_server_song.this.adapter = new SongAdapter(Activity_List_of_server_song.this, R.layout.layout_list_item, Activity_List_of_server_song.this.songs);
            Activity_List_of_server_song.this.listView.setAdapter(Activity_List_of_server_song.this.adapter);
        }

        ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the old entries are
            // removed before new ones are added.
            Activity_List_of_server_song.this.songs.clear();
            this.progressDialog = new ProgressDialog(Activity_List_of_server_song.this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            // A dialog that cannot be cancelled keeps the user on the loading screen until the
            // list is ready.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.player.release();
    }

    /**
     * prepare() on a network source blocks until enough data is buffered, so it runs on a
     * background thread while a buffering dialog is shown.
     */
    private class PlayTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog bufferingDialog;

        private PlayTask() {
        }

        protected Boolean doInBackground(String... params) {
            try {
                // Requires the player to be idle, which the row click ensures by calling reset()
                // before starting this task.
                Activity_List_of_server_song.this.player.setDataSource(params[0]);
                Activity_List_of_server_song.this.player.setOnCompletionListener(new PlaybackCompletionListener());
                Activity_List_of_server_song.this.player.prepare();
                // true means the stream is prepared; every listed exception is logged and returns
                // false.
                return true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();
                return false;
            } catch (SecurityException e2) {
                e2.printStackTrace();
                return false;
            } catch (IllegalStateException e3) {
                e3.printStackTrace();
                return false;
            } catch (IOException e4) {
                e4.printStackTrace();
                return false;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.bufferingDialog = new ProgressDialog(Activity_List_of_server_song.this);
            this.bufferingDialog.setMessage("Buffering...");
            this.bufferingDialog.show();
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed only if still showing, in case the window has already gone away.
            if (this.bufferingDialog.isShowing()) {
                this.bufferingDialog.cancel();
            }
            Log.d("Prepared", "//" + result);
            // Starts playback and then redraws the rows, so isPlaying() is true when the rows draw
            // their highlight.
            Activity_List_of_server_song.this.player.start();
            Activity_List_of_server_song.this.adapter.notifyDataSetChanged();
        }

        class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
            PlaybackCompletionListener() {
            }

            public void onCompletion(MediaPlayer mediaPlayer) {
                // stop then reset leaves the player idle, ready for the next setDataSource;
                // isPlaying() is then false, so the next redraw highlights no row.
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }

    /**
     * The OK button does nothing more, and the alert closes by itself when a button is pressed.
     */
    class DialogOkListener implements DialogInterface.OnClickListener {
        DialogOkListener() {
        }

        public void onClick(DialogInterface arg0, int arg1) {
        }
    }

    // Downloads the selected song, then opens a chooser to share an audio file
    private class ShareTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        private ShareTask() {
        }

        /**
         * Downloads shareUrl into bday/share.mp3 under external storage, overwriting it each time,
         * in 1 KB chunks, and returns the file path. Progress is 100 * total / length. Example:
         * with a 20480-byte file, after five chunks total is 5120 and the progress is 25. Any
         * exception returns null.
         */
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(Activity_List_of_server_song.this.shareUrl);
                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by url.openStream().
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                File shareFile = new File(Environment.getExternalStorageDirectory(), "bday/share.mp3");
                // Creates the bday folder the first time, since FileOutputStream does not create
                // missing directories.
                shareFile.getParentFile().mkdirs();
                OutputStream output = new FileOutputStream(shareFile);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // 100 * total is computed as a long before dividing, so large files do not
                    // overflow an int.
                    publishProgress(new Integer[]{(int) ((100 * total) / lenghtOfFile)});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return shareFile.getPath();
            } catch (Exception exception) {
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(Activity_List_of_server_song.this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // A null result means the download threw, so the user gets a toast instead of a
            // chooser.
            if (result == null) {
                Toast.makeText(Activity_List_of_server_song.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("paathh", result);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Wraps the file in a content URI under this provider authority; together with
            // FLAG_GRANT_READ_URI_PERMISSION, this lets the receiving app read it without storage
            // access.
            Uri file = BaseFileProvider.getUriForFile(Activity_List_of_server_song.this, "com.telvolor.birthdaysong.provider", new File(result));
            shareIntent.putExtra(Intent.EXTRA_STREAM, file);
            shareIntent.setType("audio/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Activity_List_of_server_song.this.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
        }
    }
}
