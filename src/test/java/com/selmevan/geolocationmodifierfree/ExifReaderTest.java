/*
 * Runs ExifReader on JPEG bytes built by TestPhotos, each written into its own temporary file. The
 * boolean constructor argument selects either a read-only pass or a pass that also overwrites
 * location data in the file. Whole files are compared before and after, to show that read mode
 * never changes a byte and that write mode changes only coordinate values. Tags are read through
 * getTag by number, and the image size through imageWidth and imageHeight.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevan.geolocationmodifierfree.helper.exif.ExifReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExifReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Degrees, minutes and seconds as numerator and denominator pairs, which read back as
	 * 0/1,0/1,0/1.
	 */
	private static final int[] ZERO = {0, 1, 0, 1, 0, 1};

	private File file(byte[] bytes) throws IOException {
		return Files.write(tmp.newFile().toPath(), bytes).toFile();
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void bothByteOrdersReadTheSameTags() throws IOException {
		byte[] app0 = {(byte) 0xFF, (byte) 0xE0, 0, 7, 'J', 'F', 'I', 'F', 0};
		byte[] mm = new TestPhotos().raw(), ii = new TestPhotos().order(false).raw();
		// little endian, behind an APP0 segment and a 0xFF fill byte
		ii = TestPhotos.join(Arrays.copyOf(ii, 2), app0, new byte[] {(byte) 0xFF}, Arrays.copyOfRange(ii, 2, ii.length));
		// big endian, behind a DQT and a SOF0 segment
		byte[] sofFirst = TestPhotos.join(Arrays.copyOf(mm, 2), Arrays.copyOf(TestPhotos.TAIL, 26), Arrays.copyOfRange(mm, 2, mm.length));
		// All three layouts must yield the same tags. So segment scanning must tolerate foreign
		// segments and fill bytes ahead of the EXIF data, in either byte order.
		for (byte[] bytes : new byte[][] {mm, ii, sofFirst}) {
			ExifReader exif = new ExifReader(file(bytes), false);
			assertEquals("Pixel 3", exif.getTag(0x0110));
			assertEquals("28/10", exif.getTag(0x829D));
			assertEquals("10/1250", exif.getTag(0x829A));
			assertEquals("100", exif.getTag(0xA215));
			assertEquals("2019:05:04 13:14:15", exif.getTag(0x0132));
			assertEquals("N", exif.getTag(1));
			assertEquals("40/1,30/1,36/1", exif.getTag(2));
			assertEquals("E", exif.getTag(3));
			assertEquals("73/1,59/1,24/1", exif.getTag(4));
			assertEquals(16, exif.imageWidth);
			assertEquals(12, exif.imageHeight);
		}
	}

	@Test
	public void filesWithoutValidExifGiveNoTagsAndNoCrash() throws IOException {
		// Each broken input must give an empty tag map and leave the file untouched, even though
		// the pass runs in write mode.
		byte[] good = new TestPhotos().raw(), badOrder = good.clone(), badMagic = good.clone();
		badOrder[13] = 'X'; // "MX" byte order mark
		badMagic[15] = 0x2B; // 0x002B instead of 42
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
		// A PNG header, a three-byte text file, and a JPEG with a damaged byte-order mark or a
		// damaged TIFF magic number are all rejected before anything is written.
		for (byte[] bytes : new byte[][] {png, "GPS".getBytes(), badOrder, badMagic}) {
			File f = file(bytes);
			assertTrue(new ExifReader(f, true).tags.isEmpty());
			assertArrayEquals(bytes, read(f));
		}
		// A file that does not exist also gives an empty tag map rather than an exception.
		assertTrue(new ExifReader(new File(tmp.getRoot(), "missing.jpg"), false).tags.isEmpty());
	}

	@Test
	public void gpsWriteZeroesOnlyTheCoordinateRationals() throws IOException {
		// Both byte orders are covered because the zero rationals must be written in the file's
		// own byte order.
		for (boolean big : new boolean[] {true, false}) {
			TestPhotos photo = new TestPhotos().order(big).gps("S", new int[] {33, 1, 51, 1, 3549, 100}, "W", new int[] {151, 1, 12, 1, 3, 1});
			File f = file(photo.raw());
			// A read-only pass must leave every byte as it was.
			new ExifReader(f, false);
			assertArrayEquals(photo.raw(), read(f));
			new ExifReader(f, true);
			// The expected bytes are the same photo built with zero coordinates. So the refs S and
			// W, and every byte outside the two rationals, must be unchanged.
			assertArrayEquals(photo.gps("S", ZERO, "W", ZERO).raw(), read(f));
			ExifReader back = new ExifReader(f, false);
			assertEquals("0/1,0/1,0/1", back.getTag(2));
			assertEquals("0/1,0/1,0/1", back.getTag(4));
		}
	}

	/** Points the Latitude entry at TIFF offset end + delta, then checks the bytes after the segment. */
	private void writeWithLatitudeAtSegmentEndPlus(int delta) throws IOException {
		TestPhotos photo = new TestPhotos();
		// end adds the two bytes that come before segments(), so it is the file offset just past
		// the EXIF segment.
		int end = 2 + photo.segments().length;
		photo.latAt = end - 12 + delta;
		byte[] before = photo.raw();
		File f = file(before);
		// The tags returned by a write pass still hold the values read before zeroing.
		assertEquals("73/1,59/1,24/1", new ExifReader(f, true).getTag(4));
		byte[] after = read(f);
		// The length and every byte past the segment must match. A coordinate that does not lie
		// wholly inside the segment is left alone, not partly written.
		assertEquals(before.length, after.length);
		assertArrayEquals(Arrays.copyOfRange(before, end, before.length), Arrays.copyOfRange(after, end, after.length));
		// The longitude, which lies inside the segment, is still zeroed on disk.
		assertEquals("0/1,0/1,0/1", new ExifReader(f, false).getTag(4));
	}

	@Test
	public void gpsWriteSkipsACoordinateOutsideTheExifSegment() throws IOException {
		writeWithLatitudeAtSegmentEndPlus(2);
	}

	@Test
	public void gpsWriteNeverRunsPastTheExifSegmentEnd() throws IOException {
		writeWithLatitudeAtSegmentEndPlus(-8); // the 24 bytes start 8 bytes before the end
	}

	@Test
	public void xmpDigitsAreZeroedInWriteModeOnly() throws IOException {
		TestPhotos xmpOnly = new TestPhotos();
		// With EXIF off, only the XMP packet carries coordinates. Read mode finds no tags and
		// leaves the file as it was.
		xmpOnly.exif = false;
		xmpOnly.xmp = TestPhotos.xmp("52,30.5N", "-13,24.2E");
		File f = file(xmpOnly.raw());
		assertTrue(new ExifReader(f, false).tags.isEmpty());
		assertArrayEquals(xmpOnly.raw(), read(f));
		new ExifReader(f, true);
		// Write mode replaces each digit with 0 and keeps signs, commas, points and letters, so
		// 52,30.5N becomes 00,00.0N and -13,24.2E becomes -00,00.0E.
		xmpOnly.xmp = TestPhotos.xmp("00,00.0N", "-00,00.0E");
		assertArrayEquals(xmpOnly.raw(), read(f));
		// behind an EXIF segment, element form: both segments are wiped
		TestPhotos both = new TestPhotos().order(false);
		both.xmp = "<rdf:Description><exif:GPSLatitude> 40.51 </exif:GPSLatitude><exif:GPSLongitude>+73.99</exif:GPSLongitude></rdf:Description>";
		f = file(both.raw());
		new ExifReader(f, true);
		// In the element form, spaces and the plus sign also survive, so 40.51 becomes 00.00 and
		// +73.99 becomes +00.00.
		both.xmp = "<rdf:Description><exif:GPSLatitude> 00.00 </exif:GPSLatitude><exif:GPSLongitude>+00.00</exif:GPSLongitude></rdf:Description>";
		assertArrayEquals(both.gps("N", ZERO, "E", ZERO).raw(), read(f));
	}
}
