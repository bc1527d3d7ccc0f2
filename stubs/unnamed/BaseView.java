// Stand-in for the support library's compat image view, the base of MarkerView.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseView extends ImageView {
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
