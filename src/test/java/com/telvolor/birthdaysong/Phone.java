package com.telvolor.birthdaysong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * What a phone gives the app: mounted external storage, and media info for the players, taken
 * from the real file where there is one.
 */
public final class Phone {
    private Phone() {
    }

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(millis(ReflectionHelpers.getField(dataSource, "dataSource")), 0));
    }

    public static int millis(String path) {
        try {
            return (int) (seconds(path) * 1000);
        } catch (IOException | RuntimeException e) {
            return 5000;
        }
    }

    /** The length of an MPEG-4 file's first track. */
    public static double seconds(String path) throws IOException {
        Track track = MovieCreator.build(path).getTracks().get(0);
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    /** Copies a bundled clip (res/raw) to a file, as a phone's microphone or download would. */
    public static File copyClip(String rawName, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/raw/" + rawName + ".m4a").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Whether a list is laid out on screen with rows in it. */
    public static boolean showsRows(android.widget.ListView list) {
        return list.getHeight() > 0 && list.getChildCount() > 0;
    }

    /** The stand-in of stubs/ for the app's web hosts, where the build's JVM settings point them. */
    public static ExternalResource servers() {
        return new ExternalResource() {
            StandInServer server;

            @Override
            protected void before() throws Exception {
                server = StandInServer.start(Integer.getInteger("standin.port"), new File(System.getProperty("standin.songs")),
                        new File(System.getProperty("standin.keystore")));
            }

            @Override
            protected void after() {
                try {
                    server.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /** The phone loses its network. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");
    }
}
