/*
 * Checks PermissionUtils.getDeniedPermissions against grant results: null when nothing is denied,
 * else the denied names in order. Null names are skipped, extra results are ignored, and a name
 * with no result counts as denied.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.selmevan.geolocationmodifierfree.helper.PermissionUtils;

import org.junit.Test;

public class PermissionUtilsTest {
	/**
	 * 0 and -1 match Android's PERMISSION_GRANTED and PERMISSION_DENIED values.
	 */
	private static final int OK = 0, NO = -1;

	private static String[] denied(int[] results, String... perms) {
		return PermissionUtils.getDeniedPermissions(perms, results);
	}

	@Test
	public void deniedPermissionsAreThoseNotGranted() {
		assertNull(denied(new int[] {OK, OK}, "R", "W"));
		assertArrayEquals(new String[] {"W"}, denied(new int[] {OK, NO}, "R", "W"));
		assertArrayEquals(new String[] {"R", "W"}, denied(new int[] {NO, NO}, "R", "W"));
		assertNull(denied(new int[] {OK, NO}, "R"));
		assertArrayEquals(new String[] {"W"}, denied(new int[] {NO, NO}, null, "W"));
		assertArrayEquals(new String[] {"W"}, denied(new int[] {OK}, "R", "W"));
		assertArrayEquals(new String[] {"R", "W"}, denied(new int[] {NO}, "R", "W"));
	}
}
