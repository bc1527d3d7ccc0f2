/*
 * Lists four songs bundled with the app; each row plays its raw audio locally, and tapping a row
 * while online records the choice in shared preferences and opens the song selection and editor
 * screens. loadSongs builds one Song per entry in titles, so list position i maps to audioRes1[i]
 * in playSong. Rows share player and selectedPosition with the activity: getView draws the playing
 * row from them, and playSong swaps in a new player for each song. The completion listener only
 * redraws the list, so finished songs lose their highlight.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolor.birthdaysong.R;

import java.util.ArrayList;

import unnamed.ConnectionDetector;
import unnamed.Song;
import unnamed.BaseActivity;

public class Activity_List_of_songs extends BaseActivity {

    ArrayList<Song> songs = new ArrayList<>();
    SongAdapter adapter = null;
    ConnectionDetector connectionChecker;
    ImageView backButton;
    int selectedPosition;
    private ListView listView;
    RelativeLayout progressLayout;
    private MediaPlayer player;
    /**
     * Indexed by list position in playSong, so the order must match titles; each array has four
     * entries.
     */
    int[] audioRes1 = new int[]{R.raw.happy1, R.raw.happpy_bday1, R.raw.girl_wish1, R.raw.remix1};
    int[] audioRes2 = new int[]{R.raw.happy2, R.raw.happpy_bday2, R.raw.girl_wish2, R.raw.remix2};
    /**
     * One Song is built per title with no URL, so row i always plays audioRes1[i].
     */
    String[] titles = new String[]{"Happy Birthday Song", "Bar Bar din ye aye", "Happy Birthday to you ", "Remix song of Happy Birthday"};

    /**
     * Releases the current player and creates a new one; MediaPlayer.create returns it already
     * prepared, so start() can follow at once. Because the field is replaced, every later
     * isPlaying() or stop() call refers to the new player.
     */
    public void playSong(int songIndex) {
        this.player.release();
        this.player = MediaPlayer.create(this, this.audioRes1[songIndex]);
        this.player.start();
        // The listener is attached to each new player, since the previous one was released
        // together with its listener.
        this.player.setOnCompletionListener(new PlaybackCompletionListener());
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    public void onResume() {
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_day_list);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        this.backButton = (ImageView) findViewById(R.id.b_day_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_List_of_songs.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                Activity_List_of_songs.this.onBackPressed();
                Activity_List_of_songs.this.player.stop();
            }
        });
        // An idle player reports isPlaying() false, so every row draws with the default look until
        // the first playSong.
        this.player = new MediaPlayer();
        this.progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);
        this.connectionChecker = new ConnectionDetector(getApplicationContext());
        checkConnection();
        initViews();
        loadSongs();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            }
        });
    }

    void checkConnection() {
        // Only warns when offline; the bundled songs load either way, and row clicks check
        // connectivity again.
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
        TextView tv = (TextView) findViewById(R.id.tvlbl);
        // Starts the blink animation on the label as soon as the views are found.
        tv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
    }

    void loadSongs() {
        for (String title : this.titles) {
            Song song = new Song();
            song.setName(title);
            this.songs.add(song);
        }
        // Built on the UI thread right after the list is filled, because the titles are local and
        // need no background work.
        this.adapter = new SongAdapter(this, R.layout.layout_list_item, this.songs);
        this.listView.setAdapter(this.adapter);
    }

    private class SongAdapter extends ArrayAdapter<Song> {
        /**
         * Copied from the constructor argument; getCount and getView read only this copy.
         */
        private ArrayList<Song> items = new ArrayList<>();

        private class ViewHolder {
            ImageView albumImage;
            ImageView eqImage;
            ImageView imgCell;
            ImageView musicIcon;
            ImageView playButton;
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new layout_list_item1 on every call and replaces the recycled view, so
            // each row is rebuilt from player state alone.
            convertView = inflater.inflate(R.layout.layout_list_item1, null);
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.albumImage = (ImageView) convertView.findViewById(R.id.imgview);
            holder.playButton = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.imgCell = (ImageView) convertView.findViewById(R.id.img_cell);
            holder.eqImage = (ImageView) convertView.findViewById(R.id.eq_image);
            holder.musicIcon = (ImageView) convertView.findViewById(R.id.music);
            // Only when something is playing: the selected row gets the pause icon and visible
            // cell and equalizer images, while the others hide them and show the music note.
            if (Activity_List_of_songs.this.player.isPlaying()) {
                if (position == Activity_List_of_songs.this.selectedPosition) {
                    holder.playButton.setImageResource(R.drawable.pause2);
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.eqImage.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCell.setVisibility(View.GONE);
                    holder.eqImage.setVisibility(View.GONE);
                    holder.musicIcon.setImageResource(R.drawable.ic_music_note_black_24dp);
                }
                // Both branches set black text, so text color does not distinguish the playing row
                // on this screen.
                holder.title.setTextColor(Color.parseColor("#000000"));
                holder.subtitle.setTextColor(Color.parseColor("#000000"));
            }
            // Example: row 1 is playing and row 3 is tapped, so the list redraw is requested,
            // playSong(3) swaps players and starts audioRes1[3], and selectedPosition becomes 3.
            // The redraw runs after this handler returns, so it already sees the new position and
            // the playing player.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Activity_List_of_songs.this.player.isPlaying()) {
                        if (position == Activity_List_of_songs.this.selectedPosition) {
                            holder.playButton.setImageResource(R.drawable.playyyyyy);
                            holder.imgCell.setVisibility(View.GONE);
                            holder.eqImage.setVisibility(View.GONE);
                            holder.title.setTextColor(Color.parseColor("#000000"));
                            holder.subtitle.setTextColor(Color.parseColor("#000000"));
                            Activity_List_of_songs.this.selectedPosition = position;
                            // Leaves the player stopped rather than reset; the next playSong
                            // releases it anyway.
                            Activity_List_of_songs.this.player.stop();
                            return;
                        }
                        Activity_List_of_songs.this.adapter.notifyDataSetChanged();
                        Activity_List_of_songs.this.playSong(position);
                        Activity_List_of_songs.this.selectedPosition = position;
                        holder.imgCell.setVisibility(View.VISIBLE);
                        holder.eqImage.setVisibility(View.VISIBLE);
                        holder.title.setTextColor(Color.parseColor("#000000"));
                        holder.subtitle.setTextColor(Color.parseColor("#000000"));
                        return;
                    }
                    Activity_List_of_songs.this.playSong(position);
                    Activity_List_of_songs.this.selectedPosition = position;
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.eqImage.setVisibility(View.VISIBLE);
                    holder.playButton.setImageResource(R.drawable.pause2);
                    holder.imgCell.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.subtitle.setTextColor(Color.parseColor("#000000"));
                }
            });
            holder.title.setText(this.items.get(position).getName());
            // Tapping a row opens the song picker and the editor for the chosen song
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks connectivity at tap time, separately from the warning shown in
                    // onCreate.
                    if (Activity_List_of_songs.this.connectionChecker.isConnected()) {
                        Activity_List_of_songs.this.player.stop();
                        SharedPreferences.Editor editor = Activity_List_of_songs.this.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
                        editor.putString("audio", "2");
                        // commit() writes synchronously, so the values are stored before the next
                        // activities start.
                        editor.commit();
                        editor = Activity_List_of_songs.this.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                        // Stores the row index as a string under "position" in the "Login"
                        // preferences.
                        editor.putString("position", String.valueOf(position));
                        editor.commit();
                        // Opens the selection screen, then immediately opens the editor for result
                        // with request code 1; a failure to start the editor is only logged.
                        Activity_List_of_songs.this.startActivity(new Intent(Activity_List_of_songs.this, RingdroidSelectActivity.class));
                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
                            intent.putExtra("was_get_content_intent", true);
                            intent.setClassName("com.telvolor.birthdaysong", "com.telvolor.birthdaysong.Activity.RingdroidEditActivity");
                            intent.putExtra("isaddshow", "isaddshow");
                            Activity_List_of_songs.this.startActivityForResult(intent, 1);
                            return;
                        } catch (Exception e) {
                            Log.e("Ringdroid", e.toString());
                            Log.e("Ringdroid", "Couldn't start editor");
                            return;
                        }
                    }

                    // This local class shadows the activity-level DialogOkListener; both ignore
                    // the click.
                    class DialogOkListener implements DialogInterface.OnClickListener {
                        DialogOkListener() {
                        }

                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }

                    AlertDialog.Builder alertBox = new AlertDialog.Builder(Activity_List_of_songs.this);
                    alertBox.setTitle("Internet Connection Required");
                    alertBox.setMessage("Please connect to working Internet connection");
                    alertBox.setPositiveButton("Ok", new DialogOkListener());
                    alertBox.show();
                }
            });
            return convertView;
        }
    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        PlaybackCompletionListener() {
        }

        /**
         * Only redraws the list; after completion isPlaying() is false, so every row returns to
         * its default look.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {
            Activity_List_of_songs.this.adapter.notifyDataSetChanged();
        }
    }

    class DialogOkListener implements DialogInterface.OnClickListener {
        DialogOkListener() {
        }

        public void onClick(DialogInterface arg0, int arg1) {
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases whichever player playSong created last, or the idle one from onCreate if no
        // song was played.
        this.player.release();
    }
}
