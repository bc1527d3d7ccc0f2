/*
 * Feeds a list of rows where position indexes both names and paths, so the two lists must have the
 * same length and order. One shared MediaPlayer plays one row at a time, and playingPosition marks
 * which row. The play button toggles through togglePlay and then redraws every row, so each icon
 * matches the player. A tap on the row itself starts Play_Screenview with "audiopath" and
 * "fromList" extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolor.birthdaysong.Activity.Play_Screenview;
import com.telvolor.birthdaysong.R;

import java.io.IOException;
import java.util.List;

/**
 * Rows of the created songs: a row plays or pauses its file, and tapping it opens the player
 * screen for that file.
 */
public class CreationAdapter extends ArrayAdapter<String> {
    /**
     * Null until the first play; togglePlay reuses it for every row through reset. It is public so
     * the owner can reach it.
     */
    public MediaPlayer mediaPlayer;
    private final int resource;
    private final List<String> paths;
    /**
     * -1 means no row; it is set only after start succeeds.
     */
    private int playingPosition = -1;

    public CreationAdapter(Context context, int resource, List<String> paths, List<String> names) {
        super(context, resource, names);
        this.resource = resource;
        this.paths = paths;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so no state carries over from a recycled view.
        View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.title)).setText(getItem(position));
        final ImageView playButton = (ImageView) row.findViewById(R.id.btn_play);
        // The pause icon shows only when this row is the current one and is actually playing; a
        // paused or finished current row shows play.
        boolean playing = position == playingPosition && mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(playing ? R.drawable.pause2 : R.drawable.playyyyyy);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlay(position);
                // Redraws every row, so the icon of the row that played before switches back to
                // play.
                notifyDataSetChanged();
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Play_Screenview.class);
                intent.putExtra("audiopath", paths.get(position));
                intent.putExtra("fromList", true);
                getContext().startActivity(intent);
            }
        });
        return row;
    }

    /** Pauses the row that is playing; any other row starts from its own file. */
    private void togglePlay(int position) {
        // The current row toggles between pause and resume and does not reload its file.
        if (mediaPlayer != null && position == playingPosition) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // reset returns the player to the idle state that setDataSource needs, whatever it was
        // playing before.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(paths.get(position));
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingPosition = position;
        } catch (IOException e) {
            // After a failure no row is marked, so every icon shows play.
            playingPosition = -1;
        }
    }
}
