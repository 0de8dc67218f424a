/*
 * Robolectric tests of scanning and location removal end to end. MainActivity requests a scan on
 * launch; the tests play the system's part by running BackgroundService from the started intent
 * and joining the adapter's worker thread, then read the list rows, toolbar items and snackbar.
 * setUp points external storage at a temporary folder, grants storage permissions, and writes a
 * photo without GPS plus a text file holding a GPS-like string. Each test adds its located photos
 * under DCIM/trip. Removal is driven by selecting rows, confirming the dialog and running the
 * service with the intent that follows.
 */
package com.selmevan.geolocationmodifierfree;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.helper.exif.ExifReader;
import com.selmevan.geolocationmodifierfree.model.FileItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanAndRemoveTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Numerator, denominator pairs for degrees, minutes and seconds. SOUTH is 33 + 51/60 + 36/3600
	 * = 33.86 and WEST is 151 + 12/60 + 36/3600 = 151.21, both made negative by the S and W refs.
	 */
	private static final int[] SOUTH = {33, 1, 51, 1, 36, 1}, WEST = {151, 1, 12, 1, 36, 1};
	private File trip, plain;
	private MainActivity activity;
	private Toolbar toolbar;

	@Before
	public void setUp() throws IOException {
		FileListAdapter.getInstance().setItems(null);
		ScanState.scanning = false;
		// With storage rooted in the temporary folder and both permissions granted, the scan reads
		// only these files and no permission prompt interrupts launch.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		trip = new File(tmp.getRoot(), "DCIM/trip");
		// Little-endian EXIF with no GPS IFD, in its own folder, so it must never be listed or
		// changed.
		plain = new TestPhotos().order(false).gps(null, null, null, null).write(new File(tmp.getRoot(), "home/plain.jpg"));
		// A non-photo whose text looks like a coordinate; the scan must skip it.
		Files.write(new File(plain.getParentFile(), "notes.txt").toPath(), "GPS 40.51".getBytes());
	}

	/** Launches MainActivity (which asks for a scan itself) and runs that scan. */
	private void launchAndScan() throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		toolbar = (Toolbar) activity.findViewById(R.id.a);
		// While the requested scan is pending, the wb item carries an action view and the ub and
		// ib items are hidden.
		assertNotNull("scanning indicator", toolbar.getMenu().findItem(R.id.wb).getActionView());
		assertFalse(visible(R.id.ub) || visible(R.id.ib));
		runService();
		assertNull(toolbar.getMenu().findItem(R.id.wb).getActionView());
	}

	/** Does the system's part: runs the service start MainActivity asked for, then its worker. */
	private Intent runService() throws InterruptedException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1): no flags, start id 1.
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		// Waits up to ten seconds for the worker, then idles the main looper so results it posted
		// to the UI are applied.
		FileListAdapter.getInstance().scanThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so callers can read the extras MainActivity put in the request, such as the
		// remove command code.
		return intent;
	}

	/** The list's rows, laid out tall enough for all, keyed by folder path or photo name. */
	private Map<String, View> rows() {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.nn);
		// RecyclerView only creates children for positions that fit, so a 3000-pixel-tall layout
		// makes it bind every row.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 3000);
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Header rows have a j view holding the folder path; photo rows are keyed by the name
			// in w.
			rows.put(text(row, row.findViewById(R.id.j) != null ? R.id.j : R.id.w), row);
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean marked(View row) {
		// A row counts as selected when its t image has a drawable.
		return ((ImageView) row.findViewById(R.id.t)).getDrawable() != null;
	}

	private boolean visible(int id) {
		return toolbar.getMenu().findItem(id).isVisible();
	}

	/** The text of the newest Snackbar on screen, after its show animation ran. */
	private String snackbar() {
		// One second of main-looper time lets the snackbar's show animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return lastSnackbarText(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search where each later match replaces an earlier one, so the last snackbar text
	 * in tree order wins.
	 */
	private static String lastSnackbarText(View v) {
		String found = v.getId() == R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String child = lastSnackbarText(((ViewGroup) v).getChildAt(i));
			if (child != null) found = child;
		}
		return found;
	}

	@Test
	public void scanListsLocatedPhotosUnderTheirFolder() throws Exception {
		new TestPhotos().write(new File(trip, "a.jpg"));
		new TestPhotos().order(false).gps("S", SOUTH, "W", WEST).write(new File(trip, "b.jpg"));
		launchAndScan();
		Map<String, View> rows = rows();
		// Header plus a.jpg and b.jpg; plain.jpg has no GPS, so its folder gets no header.
		assertEquals(rows.keySet().toString(), 3, rows.size()); // no header for the folder without located photo
		View header = rows.get(trip.getPath());
		assertEquals("2 / 2", text(header, R.id.x));
		assertTrue(((CheckBox) header.findViewById(R.id.f)).isChecked());
		assertTrue(marked(rows.get("a.jpg")) && marked(rows.get("b.jpg")));
		// The k field shows the photo's size in pixels, here the 16x12 bitmap TestPhotos writes.
		assertEquals("16, 12", text(rows.get("b.jpg"), R.id.k));
		assertEquals(activity.getString(R.string.ob), snackbar());
		assertTrue(visible(R.id.wb) && visible(R.id.ub) && visible(R.id.ib));
	}

	@Test
	public void scanWithoutLocatedPhotoSaysSoAndHidesRemoveAndSort() throws Exception {
		launchAndScan();
		assertTrue(rows().isEmpty());
		// With nothing located, a second line with the tb string is added to the scan message.
		assertEquals(activity.getString(R.string.ob) + "\n" + activity.getString(R.string.tb), snackbar());
		assertTrue(visible(R.id.wb));
		assertFalse(visible(R.id.ub) || visible(R.id.ib));
	}

	@Test
	public void removeWipesTheSelectedPhotosOnly() throws Exception {
		// a.jpg is big-endian and b.jpg little-endian, both with the default northern and eastern
		// coordinates; c.jpg uses the southern and western ones.
		File a = new TestPhotos().write(new File(trip, "a.jpg"));
		File b = new TestPhotos().order(false).write(new File(trip, "b.jpg"));
		File c = new TestPhotos().order(false).gps("S", SOUTH, "W", WEST).write(new File(trip, "c.jpg"));
		byte[] plainBytes = Files.readAllBytes(plain.toPath());
		launchAndScan();
		// Clicking b's mark deselects it. The header then counts 2 of 3 and its check box clears
		// because not every photo is selected.
		rows().get("b.jpg").findViewById(R.id.t).performClick();
		View header = rows().get(trip.getPath());
		assertFalse(marked(rows().get("b.jpg")));
		assertEquals("2 / 3", text(header, R.id.x));
		assertFalse(((CheckBox) header.findViewById(R.id.f)).isChecked());

		// Remove, then confirm; idling delivers the service start that the confirmation requests.
		toolbar.getMenu().performIdentifierAction(R.id.ub, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Code 2 in SERVICE_MESSAGE asks the service to remove locations.
		assertEquals(2, runService().getIntExtra("SERVICE_MESSAGE", 0));
		for (File wiped : new File[] {a, c}) {
			// GPS tags 2 and 4 are latitude and longitude. Both wiped photos must have them zeroed
			// in place as three 0/1 rationals.
			ExifReader exif = new ExifReader(wiped, false);
			assertEquals(wiped.getName(), "0/1,0/1,0/1", exif.getTag(2));
			assertEquals(wiped.getName(), "0/1,0/1,0/1", exif.getTag(4));
		}
		// The deselected photo keeps its original 40°30'36" and 73°59'24".
		assertEquals("40/1,30/1,36/1", new ExifReader(b, false).getTag(2));
		assertEquals("73/1,59/1,24/1", new ExifReader(b, false).getTag(4));
		// The photo that had no GPS must come back byte for byte.
		assertArrayEquals(plainBytes, Files.readAllBytes(plain.toPath()));
		assertEquals(activity.getString(R.string.fb), snackbar());

		// After a rescan, zeroed coordinates no longer count as located, so only b stays marked
		// and the header counts 1 of 3.
		toolbar.getMenu().performIdentifierAction(R.id.wb, 0);
		runService();
		Map<String, View> rows = rows();
		assertFalse(marked(rows.get("a.jpg")) || marked(rows.get("c.jpg")));
		assertTrue(marked(rows.get("b.jpg")));
		assertEquals("1 / 3", text(rows.get(trip.getPath()), R.id.x));
	}

	@Test
	public void scanConvertsExifValuesForDisplay() throws Exception {
		new TestPhotos().write(new File(trip, "a.jpg"));
		TestPhotos b = new TestPhotos().order(false).gps("S", SOUTH, "W", WEST);
		// An exposure of 1/1 is shown as "1.0".
		b.exposure = new int[] {1, 1};
		b.write(new File(trip, "b.jpg"));
		launchAndScan();
		Map<String, FileItem> items = new HashMap<>();
		for (FileItem item : FileListAdapter.getInstance().items) items.put(item.name, item);
		FileItem a = items.get("a.jpg");
		assertEquals("Pixel 3", a.model);
		assertEquals("2.8", a.aperture);
		assertEquals("1/125", a.exposure);
		assertEquals("100", a.iso);
		// The EXIF date 2019:05:04 is shown with dashes.
		assertEquals("2019-05-04 13:14:15", a.dateTime);
		// 40 + 30/60 + 36/3600 = 40.51 and 73 + 59/60 + 24/3600 = 73.99, rounded to two decimals.
		assertEquals("40.51", a.latitude);
		assertEquals("73.99", a.longitude);
		assertEquals("1.0", items.get("b.jpg").exposure);
		assertEquals("-33.86", items.get("b.jpg").latitude);
		assertEquals("-151.21", items.get("b.jpg").longitude);
	}

	@Test
	public void locatedPhotoWithZeroDigitsInItsCoordinatesStartsSelectedAndUnreadableOneDoesNot() throws Exception {
		// 40.05 N, 120.08 W (Plumas County, California): both decimals contain "0.0"
		new TestPhotos().gps("N", new int[] {40, 1, 3, 1, 0, 1}, "W", new int[] {120, 1, 4, 1, 48, 1})
				.write(new File(trip, "a.jpg"));
		TestPhotos unreadable = new TestPhotos();
		// Type 2 (ASCII) makes the coordinate bytes unreadable as rationals, so b must not start
		// selected.
		unreadable.gpsType = 2;
		unreadable.write(new File(trip, "b.jpg"));
		launchAndScan();
		List<FileItem> items = FileListAdapter.getInstance().items;
		// Position 0 is the folder header; the two photos may come back in either order.
		assertEquals("-120.08", items.get("a.jpg".equals(items.get(1).name) ? 1 : 2).longitude);
		assertTrue("selected mark of a located photo", marked(rows().get("a.jpg")));
		assertFalse(marked(rows().get("b.jpg")));
		assertEquals("1 / 2", text(rows().get(trip.getPath()), R.id.x));
		// One located photo is enough to keep the ub item visible.
		assertTrue(visible(R.id.ub));
	}

	@Test
	public void aNewStartCancelsTheWorkerStillRunning() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		// Two header items give the worker list entries to read; no file needs to exist.
		FileItem header = new FileItem(1, trip.getPath(), null, 0, 0, 0, 0, null, null, null, null, null, null, null);
		// a slow storage: each worker waits on the list until go
		FileListAdapter.getInstance().setItems(new ArrayList<FileItem>(Arrays.asList(header, header)) {
			@Override
			public FileItem get(int index) {
				try {
					if (Looper.myLooper() != Looper.getMainLooper()) go.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.get(index);
			}
		});
		// A one-element array so the anonymous receiver can update the count.
		final int[] finished = {0};
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0]++;
			}
		}, new IntentFilter("BROADCAST_MESSAGE"));
		Intent remove = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class).putExtra("SERVICE_MESSAGE", 2);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, remove).create().startCommand(0, 1);
		// Kept before the second start replaces scanThread, so both workers can be joined.
		Thread first = FileListAdapter.getInstance().scanThread;
		service.startCommand(0, 2);
		go.countDown();
		first.join(10000);
		FileListAdapter.getInstance().scanThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// One broadcast only: the first worker, cancelled by the new start, must not report.
		assertEquals(1, finished[0]);
	}
}
