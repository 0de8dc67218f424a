// Stand-in for the ad service's library (not served by any registry here): the banner view. It
// serves no ad and shows nothing; c() releases it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's ViewGroup banner, a plain View.
 */
public final class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Without an ad the banner takes no room. */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** Releases the banner: it leaves the container it was put in. */
    public final void c() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
