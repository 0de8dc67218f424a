// Stand-in for the ad service's library (not served by any registry here): the listener type of
// a banner. It serves no ad, so nothing is ever reported to it.
package com.google.android.gms.ads;

public abstract class AdListener {
}
