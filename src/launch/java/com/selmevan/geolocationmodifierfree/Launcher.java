/*
 * Runs MainActivity once under Robolectric and reports what it ends up showing, as text and as an
 * image. The order is fixed: point external storage at the chosen folder, build the activity,
 * answer its permission request, run the service it started and wait for the scan thread, then
 * pump the main looper until scanning and thumbnail loading finish or a minute passes. Only then
 * are the toolbar, the snackbar and every list row read. The shared state it polls is
 * ScanState.scanning and ImageLoader's pendingViews. describe and text turn one row into one line.
 */
package com.selmevan.geolocationmodifierfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.helper.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, not a test: MainActivity under Robolectric on the folder given as
 * -Dphotos=..., with the system's part done here (the storage permission granted through
 * onRequestPermissionsResult, the started BackgroundService run, the main looper run), then
 * prints what the screen shows and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

	/**
	 * The permission step and the service step each run only if the activity actually requested
	 * something or started something. When either returns null, the run goes straight on to
	 * waiting.
	 */
	@Test
	public void launch() throws Exception {
		// With no photos property the working directory is used. The path is made absolute so the
		// printed path and the storage directory name the same folder.
		File folder = new File(System.getProperty("photos", ".")).getAbsoluteFile();
		// This must happen before the activity is built, so anything that reads external storage
		// during setup already sees this folder.
		ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The request is answered in two places, in the shadow application's grants and through
		// the activity's callback, because a permission check and the result handler are separate
		// paths.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
			// One PERMISSION_GRANTED entry per requested permission, so the two arrays passed to
			// the callback have equal length.
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		// Robolectric only records startService, so the recorded intent is used here to create the
		// service and give it one start command with no flags and start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
			// Waiting for the adapter's scan thread means the loop below only has to deliver the
			// scan's posted results on the main looper.
			FileListAdapter.getInstance().scanThread.join();
		}
		// The scan's broadcast ends the scanning state; then the thumbnails load on their thread.
		long end = System.currentTimeMillis() + 60000L;
		// Each turn advances the main looper's clock by 10 ms and sleeps 20 ms of real time, so
		// background threads can post between turns. The 60 s deadline ends the wait even if the
		// flag or the pending views never clear.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20L);
		} while ((ScanState.scanning || !ImageLoader.getInstance().pendingViews.isEmpty())
				&& System.currentTimeMillis() < end);
		// A last 400 ms of looper time lets posted layout and animation work run before any view
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.a);
		StringBuilder out = new StringBuilder("Storage: ").append(folder).append("\nToolbar:");
		// Hidden items are left out. An item that has an action view set is labelled busy.
		for (int i = 0; i < toolbar.getMenu().size(); i++) {
			MenuItem item = toolbar.getMenu().getItem(i);
			if (item.isVisible()) {
				out.append(" [").append(item.getTitle()).append(item.getActionView() != null ? " (busy)" : "").append(']');
			}
		}
		// The search starts at the decor view so any view in the window is found. With no
		// snackbar, the Message line stays empty.
		View snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
		out.append("\nMessage: ").append(snackbar == null ? "" : ((TextView) snackbar).getText()).append("\nRows:");

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout. A zero width or height makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory. The target folder must already exist for
		// the stream to open.
		File png = new File("target", "screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}

		// Every row, scrolling down the list as a user would.
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.nn);
		// next is the adapter position still to be printed. Rows are printed strictly in order, so
		// each one appears once even when two passes show it.
		int next = 0, count = FileListAdapter.getInstance().getItemCount();
		// The pass cap ends the loop even if scrolling stops short of the last row. For example,
		// 10 rows allow at most 11 passes.
		for (int pass = 0; next < count && pass <= count; pass++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				int position = list.getChildAdapterPosition(row);
				if (position == next) {
					out.append('\n').append(describe(row));
					next++;
				}
			}
			// Scrolling half the list height per pass keeps an overlap between passes, so no
			// position falls between two layouts.
			list.scrollBy(0, list.getHeight() / 2);
			// Idling runs whatever the adapter posted for the rows that just scrolled into view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		System.out.println(out.append("\nPicture: ").append(png));
	}

	/**
	 * A row with a checkbox is printed as a folder header: check state and two of its texts. Any
	 * other row is printed as a photo row. Its mark and its thumbnail each count as present only
	 * when that ImageView holds a drawable.
	 */
	private static String describe(View row) {
		CheckBox check = (CheckBox) row.findViewById(R.id.f);
		if (check != null) {
			return (check.isChecked() ? "[x] " : "[ ] ") + text(row, R.id.j) + "  (" + text(row, R.id.x) + ")";
		}
		// A photo row must contain both ImageViews. Otherwise getDrawable is called on null and
		// throws.
		boolean selected = ((ImageView) row.findViewById(R.id.t)).getDrawable() != null;
		boolean thumbnail = ((ImageView) row.findViewById(R.id.h)).getDrawable() != null;
		return "    " + (selected ? "(selected) " : "           ") + text(row, R.id.w) + " | " + text(row, R.id.u)
				+ " | " + text(row, R.id.v) + " | " + text(row, R.id.k) + (thumbnail ? "" : " | no thumbnail");
	}

	/**
	 * The id must name a TextView inside the row. A missing view gives a NullPointerException.
	 */
	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
