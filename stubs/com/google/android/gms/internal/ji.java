// Stand-in for the ad service's library (not served by any registry here): its logger.
package com.google.android.gms.internal;

import android.util.Log;

public final class ji {
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
