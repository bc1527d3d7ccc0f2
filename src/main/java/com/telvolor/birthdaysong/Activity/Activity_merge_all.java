/*
 * Builds personalised birthday songs by placing a user recording between the two halves of a
 * bundled song, then lists the results for playback and sharing. On start it reads the chosen song
 * index and the recording path from shared preferences, fills the lower list with the other
 * bundled songs, and runs MergeTask for the chosen one. MergeTask copies the two raw halves to
 * external storage and joins first half, recording and second half with mp4parser. It writes the
 * result to a new file and appends it to createdSongs, which the playlist shows once the task
 * finishes. Both adapters share the one MediaPlayer and playingIndex to decide which row looks as
 * if it is playing.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import unnamed.BaseActivity;
import unnamed.BaseFileProvider;
import unnamed.PrefsHelper;
import unnamed.SongItem;

public class Activity_merge_all extends BaseActivity {
    AdView adView;
    /**
     * Absolute path of the copied first half, set by MergeTask; it is null until a copy succeeds
     * and is reset to null when any copy fails.
     */
    String firstSongPath;
   /**
    * Raw resource ids of the two halves the next MergeTask will merge, and the playlist row whose
    * song was last started.
    */
   int firstResId, secondResId, playingIndex;
    String secondSongPath;
    private MediaPlayer mediaPlayer;
    RelativeLayout progressLayout;
    /**
     * Songs produced by successful merges; filled on the background thread and shown through a
     * fresh PlaylistAdapter after each task.
     */
    ArrayList<SongItem> createdSongs = new ArrayList<>();
    /**
     * Bundled songs not yet merged, excluding the one chosen at start; the create button removes
     * entries as they are merged.
     */
    ArrayList<SongItem> remainingSongs = new ArrayList<>();
    PlaylistAdapter playlistAdapter = null;
    CreateListAdapter createListAdapter = null;
    /**
     * Index of the chosen song, kept as a string from preferences and parsed wherever it indexes
     * the arrays, so it must be a digit string from 0 to 3.
     */
    String selectedPosition = "";
    /**
     * Recording stored in preferences; it becomes the middle part of every merge.
     */
    String recordedPath = "";
    /**
     * Parallel arrays: index k of part1Resources, part2Resources and titles all describe the same
     * song, as its first half, second half and name.
     */
    int[] part1Resources = { R.raw.happy1, R.raw.happpy_bday1, R.raw.girl_wish1, R.raw.remix1};
    ImageView backButton;
    int[] part2Resources = { R.raw.happy2, R.raw.happpy_bday2, R.raw.girl_wish2, R.raw.remix2};
    String[] titles = {"Happy Birthday Song", "Bar Bar din ye aye", "Happy Birthday to you ", "Remix song of Happy Birthday"};
    String currentTitle = "";
    private ListView allListView;
    private ListView listView;
    /**
     * Path of the most recent merged file; it is static, so it outlives this activity instance.
     */
    public static String outputPath = "";

    TextView recommendedLabel;


    /**
     * Copies a raw resource to destinationPath, overwriting any file there, in 1024-byte chunks
     * until read reports no more data (it returns -1 at end of stream). Both streams are closed in
     * the finally block even when a write throws.
     */
    private void copyRawResource(int resId, String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(destinationPath);
        InputStream inputStream = getResources().openRawResource(resId);
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            inputStream.close();
            fileOutputStream.close();
        }
    }

    /**
     * Releases the current player and plays songPath on a new one, so a stopped player is never
     * restarted. The completion listener redraws the playlist once the song ends.
     */
    public void playSong(String songPath) {
        this.mediaPlayer.release();
        this.mediaPlayer = MediaPlayer.create(this, Uri.parse(songPath));
        this.mediaPlayer.start();
        this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
    }

    /**
     * Fills remainingSongs with every bundled song except the chosen one and shows them in the
     * lower list. With selectedPosition "1", indexes 0, 2 and 3 are added, giving three rows.
     */
    void loadSongChoices() {
        for (int i = 0; i < titles.length; i++) {
            if (i != Integer.parseInt(selectedPosition)) {
                SongItem remainingSongObj = new SongItem();
                remainingSongObj.setTitle(titles[i]);
                remainingSongObj.setFirstResId(part1Resources[i]);
                remainingSongObj.setSecondResId(part2Resources[i]);
                remainingSongs.add(remainingSongObj);
            }
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        createListAdapter = new CreateListAdapter(Activity_merge_all.this, R.layout.layout_list_item, remainingSongs);
        allListView.setAdapter(createListAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_merge_all);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView = (AdView) findViewById(R.id.ad_video_one);
        adView.loadAd(adRequest);
        backButton = (ImageView) findViewById(R.id.merge1_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            }
        });
        recommendedLabel = (TextView) findViewById(R.id.recommanded);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);
        mediaPlayer = new MediaPlayer();
        recordedPath = getSharedPreferences("file", Context.MODE_PRIVATE).getString("file2", "");
        // When no position is stored, the default "1" selects the second song.
        selectedPosition = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("position", "1");
        listView = (ListView) findViewById(R.id.listview);
        allListView = (ListView) findViewById(R.id.listview_all);
        loadSongChoices();
        firstResId = part1Resources[Integer.parseInt(selectedPosition)];
        secondResId = part2Resources[Integer.parseInt(selectedPosition)];
        currentTitle = titles[Integer.parseInt(selectedPosition)];
        (new MergeTask()).execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player that is current at this point, which may be one that playSong created.
        mediaPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Redraws the playlist when playback ends, so the row that looked as if it was playing returns
     * to its idle look, since isPlaying is false by then.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Raw AsyncTask: onPreExecute shows progress on the UI thread, doInBackground runs mergeSongs
     * off it, and onPostExecute passes the result to onMergeDone back on the UI thread. Each merge
     * needs a new instance because an AsyncTask can run only once.
     */
    public class MergeTask extends AsyncTask {
        /**
         * Created together with the task, which is always constructed on the UI thread, in
         * onCreate or in a click handler.
         */
        ProgressDialog progressDialog = new ProgressDialog(Activity_merge_all.this);
        boolean finished = false;

        /**
         * Copies the two halves to Birthdaysongs/0.m4a and 1.m4a, overwriting the copies from any
         * earlier merge. It then joins half one, the recording and half two into one file and
         * records it in createdSongs. It always returns null, so success shows only as a new entry
         * in createdSongs.
         */
        protected String mergeSongs(String... params) {
            if (!selectedPosition.equals("")) {
                int[] songResourceIds = {firstResId, secondResId};
                Integer.parseInt(selectedPosition);
                for (int i = 0; i < songResourceIds.length; i++) {
                    try {
                        String song = Environment.getExternalStorageDirectory() + "/Birthdaysongs";
                        File directory = new File(song);
                        // mkdirs returns false when the folder already exists, so isDirectory lets
                        // later merges reuse it. If neither holds, that part's path keeps its
                        // earlier value.
                        if (directory.mkdirs() || directory.isDirectory()) {
                            // The file name is the loop index, so the first half is 0.m4a and the
                            // second half is 1.m4a.
                            copyRawResource(songResourceIds[i], song + File.separator + i + ".m4a");
                            if (i == 0) {
                                firstSongPath = directory.getAbsolutePath() + "/" + i + ".m4a";
                            } else {
                                secondSongPath = directory.getAbsolutePath() + "/" + i + ".m4a";
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A part that failed to copy leaves no part of an earlier song to merge.
                        firstSongPath = null;
                    }
                }
            }
            // Merging stops if a part could not be copied, or if the stored recording path is
            // the literal "Record audio". Either way the user sees a toast and nothing is added to
            // the created list.
            if (firstSongPath == null || firstSongPath.equals("") || recordedPath.equals("Record audio")) {
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_merge_all.this, "something wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                try {
                    Movie firstSong = MovieCreator.build(firstSongPath);
                    Movie recordedSong = MovieCreator.build(recordedPath);
                    Movie secondSong = MovieCreator.build(secondSongPath);
                    // The order of this array sets the playback order of the merged result.
                    Movie[] movies = new Movie[]{firstSong, recordedSong, secondSong};
                    List<Track> videoTracks = new LinkedList<>();
                    List<Track> audioTracks = new LinkedList<>();
                    List<Track> finalAudioTracks = new LinkedList<>();
                    for (int i = 0; i < movies.length; i++) {
                        for (Track track : movies[i].getTracks()) {
                            // "soun" and "vide" are the MP4 handler types of audio and video
                            // tracks; a track of any other type is not carried into the result.
                            if (track.getHandler().equals("soun")) {
                                audioTracks.add(track);
                            }
                            if (track.getHandler().equals("vide")) {
                                videoTracks.add(track);
                            }
                            if (track.getHandler().equals("soun")) {
                                finalAudioTracks.add(track);
                            }
                        }
                    }
                    // Append the tracks of all three parts one after another
                    Movie result = new Movie();
                    if (audioTracks.size() > 0) {
                        // AppendTrack plays its tracks in array order. For three audio-only parts
                        // the result holds one audio track: first half, then recording, then
                        // second half.
                        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                    }
                    if (videoTracks.size() > 0) {
                        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                    }
                    Container container = new DefaultMp4Builder().build(result);
                    // Example: a stored song name of Name gives
                    // .../B'daySongwithName/Name_<current millis>.mp3, and the timestamp keeps
                    // each merge from overwriting the one before. The folder is not created here,
                    // so it must already exist.
                    outputPath = Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/" + PrefsHelper.getString(Activity_merge_all.this, "songname") + "_" + System.currentTimeMillis() + ".mp3";
                    FileOutputStream out = new FileOutputStream(new File(outputPath));

                    try {
                        // Serialises the built boxes through the stream's channel; the finally
                        // block closes the stream even if writing fails.
                        container.writeContainer(out.getChannel());
                    } finally {
                        out.close();
                    }
                    SongItem createdSong = new SongItem();
                    createdSong.setTitle(currentTitle);
                    createdSong.setPath(outputPath);
                    // Reached only after the file has been written, so every listed song has an
                    // output file.
                    createdSongs.add(createdSong);
                } catch (Exception e) {
                    Log.d("edddd", String.valueOf(e));
                    return null;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread before the background work starts, showing both the inline
         * progress layout and the dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        /**
         * Runs on the UI thread. A new PlaylistAdapter is built because each adapter copies its
         * list when constructed, so an existing one would not show the new song.
         */
        protected void onMergeDone(String s) {
            progressLayout.setVisibility(View.GONE);
            playlistAdapter = new PlaylistAdapter(Activity_merge_all.this, R.layout.layout_list_item, createdSongs);
            listView.setAdapter(playlistAdapter);
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute is called with a String[] as the whole varargs array,
            // and that array reaches doInBackground.
            return mergeSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMergeDone((String) result);
        }
    }

    /**
     * Lists the bundled songs still left to merge. In each row only the create button is visible,
     * and pressing it merges that song with the recording.
     */
    class CreateListAdapter extends ArrayAdapter<SongItem> {
        private ArrayList<SongItem> items = new ArrayList<>();

        class CreateListViewHolder {
            ImageView playButton;
            Button createButton;
            ImageView coverImage;
            ImageView shareButton;
            TextView titleText;


        }

        public CreateListAdapter(Context context, int resource, ArrayList<SongItem> arrayList) {
            super(context, resource, arrayList);
            // Copies the list, so later changes to remainingSongs show only when a new adapter is
            // built, as the create click does.
            items.addAll(arrayList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Log.v("ConvertView", String.valueOf(i));
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row on every call and ignores the recycled view, so each row gets
            // its own listeners bound to position i.
            view = inflater.inflate(R.layout.layout_list_item, null);
            final CreateListViewHolder vh = new CreateListViewHolder();
            vh.titleText = (TextView) view.findViewById(R.id.title);
            vh.coverImage = (ImageView) view.findViewById(R.id.imgview);
            vh.playButton = (ImageView) view.findViewById(R.id.btn_play);
            vh.createButton = (Button) view.findViewById(R.id.btn_create);
            vh.shareButton = (ImageView) view.findViewById(R.id.share1);
            vh.shareButton.setVisibility(View.GONE);
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(items.get(i).getPath());
                    Uri contentUri = BaseFileProvider.getUriForFile(Activity_merge_all.this, "com.telvolor.birthdaysong.provider", file);
                    vh.shareButton.setImageResource(R.drawable.playyyyyy);
                    mediaPlayer.stop();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "share audio file"));
                }
            });
            vh.playButton.setVisibility(View.GONE);
            if (mediaPlayer.isPlaying() && i == playingIndex) {
                vh.playButton.setImageResource(R.drawable.playyyyyy);
            }
            vh.titleText.setText(items.get(i).getTitle());
            vh.createButton.setVisibility(View.VISIBLE);
            vh.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // i indexes both items and remainingSongs. They hold the same order while this
                    // adapter is current, because a new adapter is built after every removal.
                    firstResId = items.get(i).getFirstResId();
                    secondResId = items.get(i).getSecondResId();
                    currentTitle = items.get(i).getTitle();
                    // Removing shifts later entries down by one. The adapter built just below
                    // shows the shifted list, which keeps row positions matching remainingSongs.
                    remainingSongs.remove(i);
                    if (remainingSongs.isEmpty()) {
                        recommendedLabel.setVisibility(View.GONE);
                        allListView.setVisibility(View.GONE);

                    }
                    createListAdapter = new CreateListAdapter(Activity_merge_all.this, R.layout.layout_list_item, remainingSongs);
                    // The merge starts after the fields above are set, because MergeTask reads
                    // firstResId, secondResId and currentTitle.
                    allListView.setAdapter(createListAdapter);
                    (new MergeTask()).execute(new String[0]);
                }
            });
            return view;
        }
    }

    /**
     * Lists the merged songs with play and share controls; the row at playingIndex is drawn as
     * playing while mediaPlayer plays.
     */
    class PlaylistAdapter extends ArrayAdapter<SongItem> {
        private ArrayList<SongItem> items = new ArrayList<>();

        class PlaylistViewHolder {
            ImageView playButton;

            ImageView coverImage;

            ImageView shareButton;

            ImageView cellImage;
            TextView titleText;
            TextView subtitleText;
            ImageView shareIcon;

            private PlaylistViewHolder() {
            }


        }

        public PlaylistAdapter(Context context, int resource, ArrayList<SongItem> arrayList) {
            super(context, resource, arrayList);
            items.addAll(arrayList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Log.v("ConvertView", String.valueOf(i));
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_list_item, null);
            final PlaylistViewHolder vh = new PlaylistViewHolder();
            vh.titleText = (TextView) view.findViewById(R.id.title);
            vh.coverImage = (ImageView) view.findViewById(R.id.imgview);
            vh.shareButton = (ImageView) view.findViewById(R.id.share);
            vh.playButton = (ImageView) view.findViewById(R.id.btn_play);
            vh.cellImage = (ImageView) view.findViewById(R.id.img_cell);
            vh.subtitleText = (TextView) view.findViewById(R.id.subtitle);
            vh.shareIcon = (ImageView) view.findViewById(R.id.share1);


            vh.shareButton.setVisibility(View.GONE);
            // When nothing is playing, every row keeps the layout's default look.
            if (mediaPlayer.isPlaying()) {
                if (i == playingIndex) {
                    vh.playButton.setImageResource(R.drawable.pause2);
                    vh.shareButton.setVisibility(View.VISIBLE);
                    vh.cellImage.setVisibility(View.VISIBLE);
                } else {
                    vh.cellImage.setVisibility(View.GONE);
                    vh.shareButton.setVisibility(View.GONE);
                }
                vh.titleText.setTextColor(Color.parseColor("#000000"));
                vh.subtitleText.setTextColor(Color.parseColor("#000000"));
            }
            vh.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There are three cases. If nothing is playing, row i starts. If row i is
                    // already playing, it stops. If another row is playing, the list is redrawn
                    // and playback switches. Example: row 0 plays and row 2 is tapped, so row 0
                    // loses its pause icon, playSong starts the new file, and playingIndex becomes
                    // 2.
                    if (!mediaPlayer.isPlaying()) {
                        playSong(items.get(i).getPath());
                        playingIndex = i;
                        vh.cellImage.setVisibility(View.VISIBLE);
                        vh.playButton.setImageResource(R.drawable.pause2);
                        vh.cellImage.setVisibility(View.VISIBLE);
                    } else if (i == playingIndex) {
                        vh.playButton.setImageResource(R.drawable.playyyyyy);
                        vh.cellImage.setVisibility(View.GONE);
                        vh.titleText.setTextColor(Color.parseColor("#000000"));
                        vh.subtitleText.setTextColor(Color.parseColor("#000000"));
                        playingIndex = i;
                        // Stopping leaves the player unusable for start, but the next tap on play
                        // goes through playSong, which creates a new player.
                        mediaPlayer.stop();
                        return;
                    } else {
                        playlistAdapter.notifyDataSetChanged();
                        playSong(items.get(i).getPath());
                        playingIndex = i;
                        vh.cellImage.setVisibility(View.VISIBLE);
                        vh.shareButton.setVisibility(View.VISIBLE);
                    }
                    vh.titleText.setTextColor(Color.parseColor("#000000"));
                    vh.subtitleText.setTextColor(Color.parseColor("#000000"));
                }
            });


            vh.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the file through the app's FileProvider authority and grants read
                    // permission to the receiving app; playback is stopped before the chooser
                    // opens.
                    Uri contentUri = BaseFileProvider.getUriForFile(Activity_merge_all.this, "com.telvolor.birthdaysong.provider", new File(items.get(i).getPath()));
                    vh.playButton.setImageResource(R.drawable.playyyyyy);
                    mediaPlayer.stop();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "share audio file"));
                }
            });

            vh.titleText.setText(items.get(i).getTitle());
            return view;
        }
    }
}
