/*
 * Declares one abstract method that takes a context, ly options, a flag and amb config and returns
 * an lk; subclasses supply the body.
 */
package com.google.android.gms.internal;

import android.content.Context;

@axx
public abstract class ll {
    public abstract lk a(Context context, ly options, boolean flag, amb config);
}
