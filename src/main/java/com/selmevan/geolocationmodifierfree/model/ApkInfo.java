package com.selmevan.geolocationmodifierfree.model;

/**
 * What BitmapLoader.loadAppIcon reads from an APK file's package; only its icon is used.
 */
public final class ApkInfo {
	/**
	 * Icon resource id as passed in; zero is stored as is.
	 */
	public final int icon;

	public ApkInfo(String packageName, int icon, int labelRes, String versionName, Integer versionCode) {
		this.icon = icon;
	}
}
