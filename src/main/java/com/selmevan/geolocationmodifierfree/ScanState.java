package com.selmevan.geolocationmodifierfree;

/**
 * Shared state of file scanning.
 *
 */
public final class ScanState {
	/**
	 * Written by the scanning code and read elsewhere without locking.
	 */
	public static boolean scanning;

	/**
	 * The path of the directory being scanned.
	 */
	public static String scanPath;

	public static int scanCount;
}
