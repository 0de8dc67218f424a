/*
 * Hosts one ad child view: the ad listener, size and unit id are read and written through field a,
 * and the measure and layout passes size and center the first child. When that child is missing or
 * gone, measuring falls back to the pixel size of the ad size read from a, or to zero if that read
 * fails.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ake;
import com.google.android.gms.internal.axx;
import com.google.android.gms.internal.ji;

@axx
public final class b extends ViewGroup {

    private ake a;

    /**
     * Reads field e of a directly, while the size and unit-id getters go through its methods.
     */
    public final AdListener getAdListener() {
        return this.a.e;
    }

    public final AdSize getAdSize() {
        return this.a.a();
    }

    public final String getAdUnitId() {
        return this.a.b();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first child is measured and laid out; any further children are ignored.
        View childAt = getChildAt(0);
        // A gone child gets no layout pass.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the single child inside this view.
            int childLeft = ((right - left) - measuredWidth) / 2;
            // Integer division floors the offsets: with a 320-pixel-wide box and a 301-pixel
            // child, childLeft is 19 / 2 = 9.
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        AdSize adSize;
        View childAt = getChildAt(0);
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            // Without a visible child, fall back to the configured ad size.
            int adWidth = 0;
            // A NullPointerException while reading the size is passed to ji.b and then treated as
            // no size, giving 0 by 0 before the minimum is applied.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ji.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                adWidth = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                height = 0;
            }
            width = adWidth;
        } else {
            // measureChild passes this view's padding and the child's layout params into the
            // child's measure specs.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        // resolveSize clips the wanted size to the spec: a wanted 320 under AT_MOST 300 gives 300,
        // EXACTLY uses the spec size, and UNSPECIFIED keeps 320.
        setMeasuredDimension(View.resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), View.resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Each setter forwards to the overload of a.a that matches its argument type.
     */
    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(adSize);
    }

    public final void setAdUnitId(String str) {
        this.a.a(str);
    }

    protected b() {
        super(null);
    }
}
