/*
 * Builds JPEG test photos with controllable EXIF and XMP metadata. Callers set the fields or chain
 * order and gps, then call write for a real encoded image on disk or raw for bytes made without
 * Android graphics. segments produces the APP1 segments. tiff lays out the TIFF block by hand:
 * header, IFD0 with the model and pointers to an EXIF IFD and, when lat is set, a GPS IFD, each
 * followed by the values its entries point at.
 */
package com.selmevan.geolocationmodifierfree;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** A JPEG photo built in code: an EXIF APP1 (MM or II) and/or an XMP APP1 right after SOI. */
final class TestPhotos {
	boolean bigEndian = true, exif = true;
	String model = "Pixel 3", date = "2019:05:04 13:14:15", latRef = "N", lngRef = "E", xmp;
	int iso = 100, latAt = -1; // latAt >= 0: the Latitude entry points at this TIFF offset instead
	int gpsType = 5; // 2 (ASCII): the coordinates' rational bytes are read as text
	/**
	 * Numerator, denominator pairs: f/2.8, exposure 10/1250 = 1/125 s, and by default 40°30'36"
	 * and 73°59'24".
	 */
	int[] fNumber = {28, 10}, exposure = {10, 1250}, lat = {40, 1, 30, 1, 36, 1}, lng = {73, 1, 59, 1, 24, 1};
	/** A stand-in for the image data after the APP1 segments, for tests without Android graphics. */
	static final byte[] TAIL = {(byte) 0xFF, (byte) 0xDB, 0, 5, 1, 2, 3, (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0, 12,
			0, 16, 3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1, (byte) 0xFF, (byte) 0xDA, 0, 8, 1, 1, 0, 0, 0x3F, 0,
			9, 8, 7, 6, 5, 4, 3, 2, 1, 9, 8, 7, 6, 5, 4, 3, 2, 1, (byte) 0xFF, (byte) 0xD9};

	/**
	 * true writes "MM" (big-endian), false writes "II" (little-endian).
	 */
	TestPhotos order(boolean big) { bigEndian = big; return this; }

	/** lat null: no GPS IFD at all. */
	TestPhotos gps(String latRef, int[] lat, String lngRef, int[] lng) {
		this.latRef = latRef; this.lat = lat; this.lngRef = lngRef; this.lng = lng; return this;
	}

	static String xmp(String lat, String lng) {
		// A minimal XMP packet carrying only the two GPS attributes, as given.
		return "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF><rdf:Description xmlns:exif=\"http://ns.adobe.com/exif/1.0/\""
				+ " exif:GPSLatitude=\"" + lat + "\" exif:GPSLongitude=\"" + lng + "\"/></rdf:RDF></x:xmpmeta>";
	}

	/** The APP1 segments: EXIF (if exif), then XMP (if xmp is set). */
	byte[] segments() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (exif) app1(out, "Exif\0\0", tiff());
		if (xmp != null) app1(out, "http://ns.adobe.com/xap/1.0/\0", xmp.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	/** SOI, the APP1 segments, then TAIL: no Android class needed. */
	byte[] raw() { return join(new byte[] {(byte) 0xFF, (byte) 0xD8}, segments(), TAIL); }

	/** A real JPEG (16x12 bitmap, three colour areas) with the APP1 segments inserted after SOI. */
	File write(File file) throws IOException {
		int[] px = new int[16 * 12];
		// Index i is row i/16 and column i%16. Rows 8-11 are green; above them, columns 0-7 are
		// red and 8-15 blue.
		for (int i = 0; i < px.length; i++) px[i] = i / 16 >= 8 ? Color.GREEN : i % 16 < 8 ? Color.RED : Color.BLUE;
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, 16, 0, 0, 16, 12);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] b = jpeg.toByteArray();
		if ((b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) throw new IOException("not a JPEG");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The segments go right after SOI, ahead of any segment the encoder wrote.
			out.write(b, 0, 2);
			out.write(segments());
			out.write(b, 2, b.length - 2);
		}
		return file;
	}

	private byte[] tiff() {
		boolean gps = lat != null;
		byte[] m = (model + "\0").getBytes(StandardCharsets.US_ASCII), d = (date + "\0").getBytes(StandardCharsets.US_ASCII);
		// Offsets follow the order of writing. With GPS: IFD0 ends at 8+2+36+4 = 50 (modelAt);
		// "Pixel 3\0" makes exifIfd 58; 4 entries make rationals 58+54 = 112.
		int modelAt = 8 + 2 + 12 * (gps ? 3 : 2) + 4, exifIfd = modelAt + m.length, rationals = exifIfd + 2 + 4 * 12 + 4;
		// With GPS: dateAt 112+16 = 128; the 20-byte date makes gpsIfd 148; latV = 148+54 = 202,
		// and six rationals (48 bytes) end the buffer at 250. Without GPS the block ends at
		// gpsIfd.
		int dateAt = rationals + 16, gpsIfd = dateAt + d.length, latV = gpsIfd + 2 + 4 * 12 + 4;
		ByteBuffer b = ByteBuffer.allocate(gps ? latV + 48 : gpsIfd)
				.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// TIFF header: byte-order mark, 42, then IFD0 at offset 8.
		b.put(bigEndian ? (byte) 'M' : (byte) 'I').put(bigEndian ? (byte) 'M' : (byte) 'I').putShort((short) 42).putInt(8);
		b.putShort((short) (gps ? 3 : 2));
		entry(b, 0x0110, 2, m.length).putInt(modelAt);
		entry(b, 0x8769, 4, 1).putInt(exifIfd);
		if (gps) entry(b, 0x8825, 4, 1).putInt(gpsIfd);
		// Ends IFD0 with a zero next-IFD offset, writes the model string, then starts the EXIF IFD
		// with 4 entries in ascending tag order.
		b.putInt(0).put(m).putShort((short) 4);
		entry(b, 0x829A, 5, 1).putInt(rationals);
		entry(b, 0x829D, 5, 1).putInt(rationals + 8);
		// A SHORT fits in the 4-byte value field, so it is stored inline and padded with a zero
		// short.
		entry(b, 0x8827, 3, 1).putShort((short) iso).putShort((short) 0);
		entry(b, 0x9003, 2, d.length).putInt(dateAt);
		b.putInt(0);
		// Exposure then f-number, matching the offsets rationals and rationals+8, then the date at
		// dateAt.
		ints(ints(b, exposure), fNumber).put(d);
		if (gps) {
			b.putShort((short) 4);
			// The ref is stored inline as ASCII, its letter plus NUL, padded to four bytes.
			entry(b, 1, 2, 2).put((byte) latRef.charAt(0)).put((byte) 0).putShort((short) 0);
			// Type 5 reads the same 24 bytes as 3 rationals; type 2 reads them as 24 characters.
			// latAt can redirect latitude elsewhere.
			entry(b, 2, gpsType, gpsType == 5 ? 3 : 24).putInt(latAt >= 0 ? latAt : latV);
			entry(b, 3, 2, 2).put((byte) lngRef.charAt(0)).put((byte) 0).putShort((short) 0);
			entry(b, 4, gpsType, gpsType == 5 ? 3 : 24).putInt(latV + 24);
			// Zero next-IFD offset, then latitude at latV and longitude at latV+24.
			ints(ints(b.putInt(0), lat), lng);
		}
		return b.array();
	}

	private static ByteBuffer entry(ByteBuffer b, int tag, int type, int count) {
		// Writes 8 of the entry's 12 bytes; the caller adds the 4-byte value or offset.
		return b.putShort((short) tag).putShort((short) type).putInt(count);
	}

	private static ByteBuffer ints(ByteBuffer b, int[] values) {
		for (int v : values) b.putInt(v);
		return b;
	}

	private static void app1(ByteArrayOutputStream out, String id, byte[] body) {
		// The length field counts its own two bytes, the identifier and the body, but not the FF
		// E1 marker.
		int length = 2 + id.length() + body.length;
		out.write(0xFF); out.write(0xE1); out.write(length >> 8); out.write(length & 0xFF);
		// ISO-8859-1 maps each character, NULs included, to exactly one byte, so id.length() is
		// the byte count.
		out.write(id.getBytes(StandardCharsets.ISO_8859_1), 0, id.length());
		out.write(body, 0, body.length);
	}

	static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}
}
