package com.selmevan.geolocationmodifierfree.ui.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Shows the ad service's banner at the bottom of a screen.
 */
public final class AdManager {
	/**
	 * One banner per manager. setContainer casts the container to ViewGroup, and adding this
	 * banner a second time throws because it already has a parent.
	 */
	public final AdView adView;

	public AdManager(Activity activity) {
		adView = new AdView(activity);
	}

	/**
	 * Puts the banner into the container; the divider above it stays as the layout sets it.
	 */
	public final void setContainer(View container, View divider) {
		((ViewGroup) container).addView(adView);
	}
}
