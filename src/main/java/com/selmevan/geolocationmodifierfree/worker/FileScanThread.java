/*
 * Walks the given directories breadth first, looking for files whose EXIF data has both GPS
 * latitude and longitude tags, and turns them into FileItem rows. Each directory's matches are
 * grouped under a header item. A file is pre-selected when its decoded coordinates are not both
 * zero. The single items list is handed to FileListAdapter through the static handler while the
 * walk is still adding to it. The current directory is published in ScanState.scanPath. At the
 * end, the full list and its counts are posted and a 101 or 102 broadcast is sent. A cancelled
 * scan returns early and sends neither.
 */
package com.selmevan.geolocationmodifierfree.worker;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.selmevan.geolocationmodifierfree.ScanState;
import com.selmevan.geolocationmodifierfree.helper.StringUtils;
import com.selmevan.geolocationmodifierfree.helper.exif.ExifReader;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is the thread of scanning files to find image files that have location data.
 * 
 *
 */
public final class FileScanThread extends BroadcastThread {

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that initialises
	 * this class, so posted runnables run there and not on the scan thread.
	 */
	private final static Handler handler = new Handler();

	private final List<File> directories;

	/**
	 * Creates an instance of file scanning thread.
	 *
	 * @param directories
	 *       The list of directories to be scanned.
	 * @param broadcaster
	 *       The broadcast manager to send messages.
	 */
	public FileScanThread(List<File> directories, LocalBroadcastManager broadcaster) {
		super(broadcaster);
		this.directories = directories;
	}

	/**
	 * Turns an EXIF rational into a decimal, e.g. "28/10" gives n=28, d=10 and "2.8". Text with no
	 * slash, or with a zero numerator or denominator, comes back unchanged.
	 */
	private static String fractionToDecimal(String s) {
		if (s == null) return "";
		int i = 0, length = s.length(), n = 0, d = 0;
		boolean fraction = false;
		for (; i < length; i++) {
			char c = s.charAt(i);
			if (c == '/') {
				fraction = true;
				break;
			} else {
				n = n * 10 + StringUtils.digitValue(c);
			}
		}
		for (i += 1; i < length; i++) {
			d = d * 10 + StringUtils.digitValue(s.charAt(i));
		}
		return (!fraction || n <= 0 || d <= 0) ? s : Float.toString((float) n / d);
	}

	/**
	 * Parses "deg/den,min/den,sec/den", dividing each numerator by its denominator and scaling
	 * minutes by 1/60 and seconds by 1/3600. "35/1,30/1,1800/100" gives 35 + 0.5 + 0.005 =
	 * "35.505". The third part has no trailing comma, so it is read after the loop. Any parse
	 * failure returns "".
	 */
	private static String gpsToDecimal(String coord, String ref) {
		try {
			int i = 0, length = coord.length(), start = 0;
			boolean d = true, m = true, s = true;
			double division = 0d, degree = 0d, minute = 0d, second = 0d;
			for (; i < length; i++) {
				char ch = coord.charAt(i);
				if (ch == ',') {
					if (d) {
						degree = division / Double.parseDouble(coord.substring(start, i).trim());
						d = false;
					} else if (m) {
						minute = division / Double.parseDouble(coord.substring(start, i).trim()) / 60d;
						m = false;
					} else if (s) {
						second = division / Double.parseDouble(coord.substring(start, i).trim()) / 3600d;
						s = false;
					}
					start = i + 1;
				} else if (ch == '/') {
					division = Double.parseDouble(coord.substring(start, i).trim());
					start = i + 1;
				}
			}
			double value = degree + minute + (!s ? second : (
				division / Double.parseDouble(coord.substring(start, length).trim()) / 3600d
			));
			// The S and W hemispheres give negative values, as in decimal degrees.
			return Float.toString(("S".equals(ref) || "W".equals(ref)) ? -(float) value : (float) value);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Shows an exposure time as 1/x when the denominator is at least twice the numerator: "10/600"
	 * gives x=60 and "1/60", while "3/2" gives x=0 and "1.5". Text with no slash ends with d=0 and
	 * is returned as it is.
	 */
	private static String simplifyRatio(String s) {
		if (s == null) return "";
		int i = 0, length = s.length(), n = 0, d = 0;
		boolean fraction = false;
		for (; i < length; i++) {
			char c = s.charAt(i);
			if (c == '/') {
				fraction = true;
				break;
			} else {
				n = n * 10 + StringUtils.digitValue(c);
			}
		}
		if (n <= 0) return s;
		for (i += 1; i < length; i++) {
			d = d * 10 + StringUtils.digitValue(s.charAt(i));
		}
		if (d <= 0) return s;
		// Integer division truncates, so "10/625" gives x=62 and "1/62".
		int x = d / n;
		return !fraction ? s : (x > 1) ? ("1/"+x) : Float.toString((float) n / d);
	}

	/**
	 * Keeps the run of digits at the start, e.g. "100,200" gives "100", and text that starts with
	 * a non-digit gives "".
	 */
	private static String leadingDigits(String s) {
		if (s == null) return "";
		char[] c = new char[10];
		int i = 0, sz = s.length(), length = 0;
		for (; i < sz; i++) {
			char v = s.charAt(i);
			if ('0'<=v && v<='9') {
				c[length++] = v;
			} else break;
		}
		return length>0 ? String.valueOf(c, 0, length) : "";
	}

	@Override
	public final void run() {
		// The directories are copied into a work queue, so the caller's list is never changed.
		if (directories == null || cancelled) return;
		final ArrayList<FileItem> items = new ArrayList<> ();
		final LinkedList<File> dirs = new LinkedList<> ();
		dirs.addAll(directories);
		boolean located = false;
		// Subdirectories are appended to the back of the queue, which makes the walk breadth
		// first.
		while (dirs.size() > 0) {
			if (cancelled) return;
			File d = dirs.removeFirst();
			if (d == null) continue;
			// list() returns null for non-directories and unreadable paths, which are skipped.
			String[] names = d.list();
			if (names == null) continue;
			int len = names.length, i = 0, count = 0, total = 0;
			if (len>0) {
				FileItem groupItem = null;
				String folder = d.getPath();
				ScanState.scanPath = folder;
				for (; i < len; i++) {
					if (cancelled) return;
					File f = new File(d, names[i]);
					if (f.isDirectory()) { dirs.addLast(f); continue; }
					ExifReader exif = new ExifReader(f, false);
					// Files with no EXIF tags, or lacking either GPS tag, are skipped and not
					// counted in total.
					if (exif.tags.size() <= 0) continue;
					String lat = exif.getTag(ExifReader.TAG_GPS_LATITUDE);
					if (StringUtils.isEmpty(lat)) continue;
					String lng = exif.getTag(ExifReader.TAG_GPS_LONGITUDE);
					if (StringUtils.isEmpty(lng)) continue;
					// The header is made only at a directory's first match, so directories without
					// matches get none. The posted runnable shows the list early and shares this
					// same list object with the adapter.
					if (total<=0) {
						groupItem = new FileItem(1, folder, null, 0L, 0L, 
								0, 0, null, null, null, null, null, null, null);
						items.add(groupItem);
						handler.postDelayed(new Runnable() {
							public final void run() {
								FileListAdapter.getInstance().setItems(items);
							}}, 0L);
					}
					String name = names[i];
					long lastModified = f.lastModified(), length = f.length();
					int width = exif.imageWidth, height = exif.imageHeight;
					String model = exif.getTag(ExifReader.TAG_MODEL);
					// The conversion below replaces the separators at indexes 4, 7, 10, 13 and 16
					// of the EXIF layout "YYYY:MM:DD hh:mm:ss". A value shorter than 19 characters
					// becomes "".
					String date = exif.getTag(ExifReader.TAG_DATE_TIME);
					//yyyy-MM-dd HH:mm:ss
					date = (date==null) ? "" : (date.length()<19) ? "" : new String(
							new char[] {date.charAt(0),date.charAt(1),date.charAt(2),date.charAt(3),'-',
								date.charAt(5),date.charAt(6),'-',date.charAt(8),date.charAt(9),' ',
								date.charAt(11),date.charAt(12),':',date.charAt(14),date.charAt(15),':',
								date.charAt(17),date.charAt(18)}
					);
					String fnum = fractionToDecimal(exif.getTag(ExifReader.TAG_F_NUMBER));
					String exp = simplifyRatio(exif.getTag(ExifReader.TAG_EXPOSURE_TIME));
					String iso = leadingDigits(exif.getTag(ExifReader.TAG_ISO_SPEED_RATINGS));
					lat = gpsToDecimal(lat, exif.getTag(ExifReader.TAG_GPS_LATITUDE_REF));
					lng = gpsToDecimal(lng, exif.getTag(ExifReader.TAG_GPS_LONGITUDE_REF));
					FileItem item = new FileItem(2, folder, name, 
							lastModified, length, width, height, model, date, 
							fnum, exp, iso, lat, lng);
					items.add(item);
					// A file counts as located unless both coordinates are zero ("0.0" or "-0.0") or
					// unreadable ("").
					if (item.latitude != null && item.longitude != null && (
						!item.latitude.matches("(-?0\\.0)?") || !item.longitude.matches("(-?0\\.0)?")
					)) {
						// A file with coordinates counts toward both total and count. A zero or
						// unreadable file counts only toward total and stays unselected.
						item.selected = true;
						located = true;
						total++;
						count++;	
					} else total++;
				}
				if (groupItem != null) {
					// The header is selected only when every counted file in the directory is
					// selected. For example, 3 of 3 selects it and 2 of 3 does not.
					groupItem.selected = total > 0 && total == count;
					groupItem.selectedCount = count > 0 ? count : 0;
					groupItem.totalCount = total > 0 ? total : 0;
				}
			}
		}
		// 101: finished with items having location data, 102: finished without.
		final int msg = located ? 101 : 102;
		// This runs after the walk, so the adapter gets the complete list and its totals before
		// the broadcast tells listeners that scanning ended.
		handler.postDelayed(new Runnable() {
			public final void run() {
				FileListAdapter.getInstance().setItems(items).updateTotalCount();
				sendBroadcastMessage(msg);
			}}, 0L);
	}

}
