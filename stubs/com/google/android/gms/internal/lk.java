// Stand-in for the ad service's library (not served by any registry here): a type that
// internal/ll.java names and never calls.
package com.google.android.gms.internal;

public class lk {
}
