/*
 * Wraps one private SharedPreferences file named "prefs". getString returns "" for a missing key,
 * and putString commits synchronously, so a read right after it sees the value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings, such as the song name that the editor saved last.
 */
public final class PrefsHelper {
    private static final String PREFS = "prefs";

    private PrefsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
