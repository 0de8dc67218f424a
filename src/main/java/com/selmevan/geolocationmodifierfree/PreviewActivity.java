/*
 * Shows one image file passed in the launching intent as a full-screen photo, with a histogram and
 * a panel of its file and EXIF details. onCreate reads the FileItem extra, fills the toolbar and
 * every detail text view, then hands the file path to ImageLoader. When the bitmap arrives,
 * ImageLoadCallback starts an ImageDecodeTask that builds a HistogramDrawable on a pool thread and
 * sets it on the histogram view on the UI thread. All detail views share one listener that copies
 * their text to the clipboard on long press. The back key and the toolbar menu both go through
 * togglePanel.
 */
package com.selmevan.geolocationmodifierfree;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.helper.FormatUtils;
import com.selmevan.geolocationmodifierfree.helper.ImageLoader;
import com.selmevan.geolocationmodifierfree.helper.IntentHelper;
import com.selmevan.geolocationmodifierfree.helper.MessageHelper;
import com.selmevan.geolocationmodifierfree.helper.StringUtils;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.ui.animation.HistogramDrawable;
import com.selmevan.geolocationmodifierfree.ui.animation.PhotoView;

import java.io.File;

/**
 * Activity class of image file preview.
 *
 */
public final class PreviewActivity extends BaseActivity {

	/** The file item used to preview. */
	FileItem item;

	/**
	 * Gets the visibility of the bottom panel, and toggles it.
	 *
	 * @param show
	 *      Whether the panel should be displayed when it is 
	 * invisible. If this parameter is not set, an invisible panel 
	 * keeps invisible.
	 * @return A boolean value indicates whether the bottom panel is 
	 * visible before toggling.
	 */
	final boolean togglePanel(boolean show) {
		// A missing view returns false, so onBackPressed falls through to the normal back
		// behaviour.
		View v = findViewById(R.id.bb);
		if (v == null) return false;
		// A visible panel is hidden whatever show is, and the true result tells the caller that
		// the panel was open.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			return true;
		}
		// show only matters for a hidden panel, so togglePanel(false) can hide the panel but never
		// shows it.
		if (show) {
			v.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public final void onBackPressed() {
		// When the panel is open, the first back press only closes it, and a second press leaves
		// the screen.
		if (togglePanel(false)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.f);

		Intent i = getIntent();
		// A null intent or a missing extra leaves item null, and the early return then leaves the
		// screen with an empty layout and no listeners.
		item = (i == null) ? null : i.getParcelableExtra("INTENT_FILE_ITEM");
		// Type 1 is a directory group item, which has no image to preview.
		if (item == null || item.type == 1) return;

		Toolbar toolbar = (Toolbar) findViewById(R.id.a);
		toolbar.setTitle(item.name);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View view) {
				// This calls the superclass directly, bypassing the panel check, so the navigation
				// button leaves even while the panel is open.
				PreviewActivity.super.onBackPressed();
			}});
		toolbar.inflateMenu(R.menu.f);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override public final boolean onMenuItemClick(MenuItem m) {
				if (m == null) return true;
				switch (m.getItemId()) {
					case R.id.mb:
						File f = new File(item.directory, item.name);
						IntentHelper.shareStream(PreviewActivity.this, 
								Uri.fromFile(f), "image/*");
						break;
					case R.id.zb:
						togglePanel(true);
						break;
				}
				return true;
			}});

		// One instance serves all the detail views, because it reads the text from whichever view
		// was pressed.
		View.OnLongClickListener copyListener = new CopyOnLongClickListener();
		TextView nameText = (TextView) findViewById(R.id.w);
		nameText.setText(item.name);
		nameText.setClickable(true);
		nameText.setLongClickable(true);
		nameText.setOnLongClickListener(copyListener);

		TextView folderText = (TextView) findViewById(R.id.j);
		folderText.setText(item.directory);
		folderText.setClickable(true);
		folderText.setLongClickable(true);
		folderText.setOnLongClickListener(copyListener);

		TextView sizeText = (TextView) findViewById(R.id.u);
		sizeText.setText(FormatUtils.formatFileSize(item.length));
		sizeText.setClickable(true);
		sizeText.setLongClickable(true);
		sizeText.setOnLongClickListener(copyListener);

		TextView dateText = (TextView) findViewById(R.id.v);
		dateText.setText(FormatUtils.formatTimestamp(item.lastModified));
		dateText.setClickable(true);
		dateText.setLongClickable(true);
		dateText.setOnLongClickListener(copyListener);

		TextView dimensionsText = (TextView) findViewById(R.id.gb);
		dimensionsText.setText(FormatUtils.concatWithSeparator(item.width, item.height, " x "));
		dimensionsText.setClickable(true);
		dimensionsText.setLongClickable(true);
		dimensionsText.setOnLongClickListener(copyListener);

		TextView modelText = (TextView) findViewById(R.id.pb);
		modelText.setText(item.model);
		modelText.setClickable(true);
		modelText.setLongClickable(true);
		modelText.setOnLongClickListener(copyListener);

		TextView exposureText = (TextView) findViewById(R.id.db);
		String aperture = item.aperture, exposure = item.exposure, iso = item.iso;
		// Each empty part and its separator are left out, e.g. aperture "2.8", exposure "1/60",
		// iso "100" gives "f/2.8  1/60  ISO-100". An ISO alone keeps its two leading spaces, "
		// ISO-100", and all three empty gives "".
		exposureText.setText(StringUtils.isEmpty(aperture) ? (
			StringUtils.isEmpty(exposure) ? (
				StringUtils.isEmpty(iso) ? "" : ("  ISO-"+iso)
			) : (
				StringUtils.isEmpty(iso) ? (exposure) : (exposure+"  ISO-"+iso)
			)
		) : (
			StringUtils.isEmpty(exposure) ? (
				("f/"+aperture) + (StringUtils.isEmpty(iso) ? "" : ("  ISO-"+iso)) 
			) : (
				("f/"+aperture+"  "+exposure) + (StringUtils.isEmpty(iso) ? "" : ("  ISO-"+iso)) 
			)
		));
		exposureText.setClickable(true);
		exposureText.setLongClickable(true);
		exposureText.setOnLongClickListener(copyListener);

		TextView takenText = (TextView) findViewById(R.id.eb);
		takenText.setText(item.dateTime);
		takenText.setClickable(true);
		takenText.setLongClickable(true);
		takenText.setOnLongClickListener(copyListener);

		TextView locationText = (TextView) findViewById(R.id.hb);
		locationText.setText(FormatUtils.concatOptional(item.latitude, item.longitude, ", "));
		locationText.setClickable(true);
		locationText.setLongClickable(true);
		locationText.setOnLongClickListener(copyListener);

		PhotoView photoView = new PhotoView(this);
		FrameLayout photoFrame = (FrameLayout) findViewById(R.id.ab);
		// Index 0 puts the photo beneath the frame's other children, which FrameLayout draws later
		// and so on top.
		photoFrame.addView(photoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ImageView histogramView = (ImageView) findViewById(R.id.tb);

		File f = new File(item.directory, item.name);
		// The image goes to the PhotoView, and the callback receives the bitmap that feeds the
		// histogram view.
		ImageLoader.getInstance().display(photoView, f.getPath(), 2, true, 
			new ImageLoadCallback(histogramView));
	}


	/**
	 * This class give the ability to copy text to system-clipboard when 
	 * user pressed and held a widget in the preview window, and show the 
	 * copied text in a toast message.
	 *
	 */
	final class CopyOnLongClickListener implements View.OnLongClickListener {

		@Override
		public final boolean onLongClick(View v) {
			try {
				// A view that is not a TextView throws ClassCastException here, which the catch
				// turns into false.
				TextView t = (TextView) v;
				CharSequence s = (t == null) ? null : t.getText();
				if (t != null) {
					Object o = t.getContext().getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (o instanceof ClipboardManager) {
						ClipboardManager clipboard = (ClipboardManager) o;
						// Empty text is still copied. The toast below is shown only when there was
						// text to copy.
						clipboard.setPrimaryClip(ClipData.newPlainText("text", s));
					}
				}
				// Returning false leaves an empty long press unconsumed.
				if (StringUtils.isEmpty(s)) return false;
				MessageHelper.showMessage(PreviewActivity.this, 
						FormatUtils.joinNonEmptyLines(getString(R.string.ub), s));
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}


	/**
	 * This class implements the loading callback of ImageLoader. When the 
	 * bitmap is loaded, it starts a background task that wraps the bitmap 
	 * into a drawable and displays it on a view.
	 *
	 */
	final class ImageLoadCallback implements ImageLoader.BitmapCallback {
		private final ImageView target;
		public ImageLoadCallback(ImageView i) {
			target = i;
		}
		@Override
		public final void onLoaded(Bitmap b) {
			// Running on THREAD_POOL_EXECUTOR keeps the histogram work off the serial default
			// executor, so other AsyncTasks are not held behind it.
			new ImageDecodeTask(target, b).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	/**
	 * This class creates the drawable of the bitmap asynchronously.
	 *
	 */
	final class ImageDecodeTask extends AsyncTask<Object, Object, Object> {

		private final ImageView target;
		private final Bitmap bitmap;

		public ImageDecodeTask(ImageView i, Bitmap b) {
			target = i;
			bitmap = b;
		}
		@Override
		protected final Object doInBackground(Object[] params) {
			Bitmap b = bitmap;
			// A null bitmap yields a null result, and setImageDrawable(null) then clears the
			// histogram view.
			return (b == null) ? null : (new HistogramDrawable(b));
		}
		@Override
		protected final void onPostExecute(Object o) {
			Drawable d = (Drawable) o;
			if (target != null) {
				target.setImageDrawable(d);
			}
		}
	}
}
