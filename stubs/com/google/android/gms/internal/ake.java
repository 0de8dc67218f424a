// Stand-in for the ad service's library (not served by any registry here): what a banner view
// keeps of its settings, its listener, size and ad unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class ake {
    public AdListener e;
    private AdSize adSize;
    private String adUnitId;

    public final AdSize a() {
        return adSize;
    }

    public final String b() {
        return adUnitId;
    }

    public final void a(AdListener listener) {
        e = listener;
    }

    public final void a(AdSize size) {
        adSize = size;
    }

    public final void a(String unitId) {
        adUnitId = unitId;
    }
}
