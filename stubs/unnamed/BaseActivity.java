// Stand-in for the support library's compat activity: the platform Activity does the work.
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
}
