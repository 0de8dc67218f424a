package com.selmevan.geolocationmodifierfree.helper;

import android.app.ActivityManager;
import android.content.Context;

public final class SystemUtils {
	/**
	 * @return Total "usable" RAM, in bytes.
	 */
	public static long getTotalMemory(final Context context) {
		// -1 means the value is unknown; it is never a real size.
		if (context == null) {
			return -1;
		}
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return -1;
		}
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.totalMem;
	}

	/**
	 * @param filePath : string with a dot ".".
	 * @return NULL or extension: string with a dot ".".
	 */
	public static String getFileExtension(final String filePath) {
		if (filePath == null) {
			return null;
		}
		final int dotIndex = filePath.lastIndexOf('.');
		// A dot at the start of the file name, or none in it, gives null, so ".hidden" and
		// "a.b/c" count as having no extension.
		if (dotIndex <= filePath.lastIndexOf('/') + 1) {
			return null;
		}
		// A trailing dot gives null. For example "a/b.jpg" returns ".jpg".
		if (dotIndex >= filePath.length() - 1) {
			return null;
		}
		return filePath.substring(dotIndex);
	}
}
