// Stand-in for the ads SDK's banner view: there is no ad server here, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An empty banner takes no height, so the lists beside it keep theirs. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No ad server answers here: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
