package unnamed;

import android.content.Context;

/**
 * The one app-wide helper, bound to the application context.
 */
public final class AppHelper {
    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }
}
