/*
 * Checks FormatUtils' size, time and joining output under a US default locale. The previous
 * default locale is saved before each test and restored after it, so other tests keep the locale
 * they expect.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.assertEquals;

import com.selmevan.geolocationmodifierfree.helper.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.Locale;

public class FormatUtilsTest {
	private Locale saved;

	@Before
	public void setUp() {
		saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		Locale.setDefault(saved);
	}

	private static String size(long n) {
		return FormatUtils.formatFileSize(n).toString();
	}

	@Test
	public void fileSizeUnitsAndRounding() {
		// Sizes below 1024 stay in bytes. Above that, the value is divided by powers of 1024 and
		// shown with two decimals. For example, 1029 B is 1.0049 KB, shown as 1.00, and 1034 B is
		// 1.0098 KB, shown as 1.01.
		assertEquals("0 B", size(0));
		assertEquals("1023 B", size(1023));
		assertEquals("1.00 KB", size(1024));
		assertEquals("1.50 KB", size(1536));
		assertEquals("1.00 KB", size(1029));
		assertEquals("1.01 KB", size(1034));
		assertEquals("1.00 MB", size(1L << 20));
		// 1023 MB stays in MB because the next unit starts only at 1024.
		assertEquals("1023.00 MB", size(1023L << 20));
		assertEquals("1.00 GB", size(1L << 30));
		assertEquals("1.00 TB", size(1L << 40));
	}

	@Test
	public void timestampInLocalTime() {
		assertEquals("2009-03-04 05:06:07", FormatUtils.formatTimestamp(
				new GregorianCalendar(2009, 2, 4, 5, 6, 7).getTimeInMillis()).toString());
		assertEquals("2019-12-31 23:59:59", FormatUtils.formatTimestamp(
				new GregorianCalendar(2019, 11, 31, 23, 59, 59).getTimeInMillis() + 999).toString());
		// A negative time gives an empty string.
		assertEquals("", FormatUtils.formatTimestamp(-1).toString());
	}

	@Test
	public void joinSkipsEmptyLinesAndPairClampsToZero() {
		assertEquals("Copied\nPixel 3", FormatUtils.joinNonEmptyLines("", "Copied", null, "Pixel 3").toString());
		assertEquals("x", FormatUtils.joinNonEmptyLines("x").toString());
		assertEquals("4000 x 3000", FormatUtils.concatWithSeparator(4000, 3000, " x ").toString());
		// Negative numbers are shown as 0, so -5 prints 0.
		assertEquals("0, 0", FormatUtils.concatWithSeparator(0, -5, ", ").toString());
	}
}
