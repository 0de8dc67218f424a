// Stand-in for the ad service's library (not served by any registry here): the marker annotation
// on its classes.
package com.google.android.gms.internal;

public @interface axx {
}
