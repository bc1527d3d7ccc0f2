/*
 * getInstance creates the single instance on the first call; it is synchronized so two threads
 * cannot each create one.
 */
package unnamed;

import android.content.Context;

/**
 * The one app-wide helper.
 */
public final class AppHelper {
    private static AppHelper instance;

    private AppHelper() {
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }
}
