/*
 * Robolectric tests that open the photo preview the way a user does, by clicking a thumbnail row
 * in MainActivity's list. They then check the details shown, the decoded photo, the histogram,
 * sharing, copying a detail and the back behaviour. setUp resets shared state and writes a solid
 * red 64x48 JPEG into a temporary DCIM folder. openPreview feeds the adapter a folder header plus
 * one item for that file, clicks the item, and builds PreviewActivity from the intent that click
 * started.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.ui.animation.HistogramDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private File photo;
	private PreviewActivity preview;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The adapter is a singleton and the scan flag is static, so both are reset or a previous
		// test's list and scan state would carry over.
		FileListAdapter.getInstance().setItems(null);
		ScanState.scanning = false;
		photo = new File(tmp.newFolder("DCIM"), "beach.jpg");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private String text(int id) {
		return ((TextView) preview.findViewById(id)).getText().toString();
	}

	private void openPreview() {
		String dir = photo.getParent();
		// Size 1536 bytes must show as "1.50 KB" (1536 / 1024). The date is checked through the
		// local date format, so the assertion holds in any time zone.
		FileItem item = new FileItem(2, dir, photo.getName(), 1546300800000L, 1536, 64, 48,
				"Pixel 3", "2019:01:01 12:00:00", "2.8", "1/125", "100", "12.5", "-3.25");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position 0 is a folder header (type 1) for the same folder, so the photo sits at adapter
		// position 1.
		FileListAdapter.getInstance().setItems(new ArrayList<>(Arrays.asList(
				new FileItem(1, dir, null, 0, 0, 0, 0, null, null, null, null, null, null, null), item)));
		// Lets the list lay out its rows, so the holder at position 1 exists before it is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		RecyclerView list = (RecyclerView) main.findViewById(R.id.nn);
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.h).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
		// Built from the exact intent the click started, so whatever extras MainActivity put in it
		// reach the preview.
		preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
	}

	@Test
	public void thumbnailClickOpensPreviewWithDetailsPhotoAndHistogram() throws Exception {
		openPreview();
		assertEquals("beach.jpg", ((Toolbar) preview.findViewById(R.id.a)).getTitle().toString());
		assertEquals("beach.jpg", text(R.id.w));
		assertEquals(photo.getParent(), text(R.id.j));
		assertEquals("1.50 KB", text(R.id.u));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1546300800000L)), text(R.id.v));
		assertEquals("64 x 48", text(R.id.gb));
		assertEquals("Pixel 3", text(R.id.pb));
		assertEquals("f/2.8  1/125  ISO-100", text(R.id.db));
		assertEquals("2019:01:01 12:00:00", text(R.id.eb));
		assertEquals("12.5, -3.25", text(R.id.hb));
		// The photo is the first child of the ab container rather than a view with its own id.
		ImageView photoView = (ImageView) ((ViewGroup) preview.findViewById(R.id.ab)).getChildAt(0);
		ImageView histogram = (ImageView) preview.findViewById(R.id.tb);
		// The histogram arrives asynchronously, so this loop drains the main looper and sleeps
		// until a drawable appears, giving up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (histogram.getDrawable() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(histogram.getDrawable() instanceof HistogramDrawable);
		Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		// The centre pixel of the all-red source must still decode as red. JPEG loss shifts values
		// a little, hence thresholds instead of equality.
		int px = shown.getPixel(32, 24);
		assertTrue(Color.red(px) > 200 && Color.green(px) < 60);
	}

	@Test
	public void shareDetailsBackAndCopy() {
		openPreview();
		Toolbar toolbar = (Toolbar) preview.findViewById(R.id.a);
		toolbar.findViewById(R.id.mb).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		// The share intent carries the photo as a file URI built from its path.
		assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Long-clicking the model row copies its value to the clipboard and reports it in a
		// snackbar.
		assertTrue(preview.findViewById(R.id.pb).performLongClick());
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Pixel 3", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The snackbar is shown through the main looper, so its text exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Copied\nPixel 3", ((TextView) preview.findViewById(R.id.snackbar_text)).getText().toString());

		View panel = preview.findViewById(R.id.bb);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The zb toolbar item toggles the details panel: hidden on the first click, shown again on
		// the second.
		toolbar.findViewById(R.id.zb).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		toolbar.findViewById(R.id.zb).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Back closes an open panel first and keeps the activity. Only a second back, with the
		// panel gone, finishes it.
		preview.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(preview.isFinishing());
		preview.onBackPressed();
		assertTrue(preview.isFinishing());
	}
}
