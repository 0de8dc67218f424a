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
		// The bottom panel view; without it there is nothing to toggle, so report it as hidden.
		View v = findViewById(R.id.bb);
		if (v == null) return false;
		// A visible panel is always hidden here, whatever show is; show only decides whether a
		// hidden panel opens.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			return true;
		}
		if (show) {
			v.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public final void onBackPressed() {
		// Back first closes an open panel and leaves the activity only when the panel was already
		// hidden.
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
		// item stays null when there is no intent or extra, and the screen is then left empty.
		item = (i == null) ? null : i.getParcelableExtra("INTENT_FILE_ITEM");
		// Type 1 is a directory group item, which has no image to preview.
		if (item == null || item.type == 1) return;

		Toolbar t = (Toolbar) findViewById(R.id.a);
		t.setTitle(item.name);
		t.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				// Calls the base back handling directly, so the navigation button leaves even when
				// the panel is open.
				PreviewActivity.super.onBackPressed();
			}});
		t.inflateMenu(R.menu.f);
		t.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override public final boolean onMenuItemClick(MenuItem m) {
				if (m == null) return true;
				switch (m.getItemId()) {
					case R.id.mb:
						// The shared file is rebuilt from directory and name, not taken from the
						// intent.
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

		// One listener is shared by every detail field below; it copies whichever text view was
		// pressed.
		View.OnLongClickListener o = new CopyOnLongClickListener();
		TextView t1 = (TextView) findViewById(R.id.w);
		t1.setText(item.name);
		t1.setClickable(true);
		t1.setLongClickable(true);
		t1.setOnLongClickListener(o);

		TextView t2 = (TextView) findViewById(R.id.j);
		t2.setText(item.directory);
		t2.setClickable(true);
		t2.setLongClickable(true);
		t2.setOnLongClickListener(o);

		TextView t3 = (TextView) findViewById(R.id.u);
		t3.setText(FormatUtils.formatFileSize(item.length));
		t3.setClickable(true);
		t3.setLongClickable(true);
		t3.setOnLongClickListener(o);

		TextView t4 = (TextView) findViewById(R.id.v);
		t4.setText(FormatUtils.formatTimestamp(item.lastModified));
		t4.setClickable(true);
		t4.setLongClickable(true);
		t4.setOnLongClickListener(o);

		TextView t5 = (TextView) findViewById(R.id.gb);
		t5.setText(FormatUtils.concatWithSeparator(item.width, item.height, " x "));
		t5.setClickable(true);
		t5.setLongClickable(true);
		t5.setOnLongClickListener(o);

		TextView t6 = (TextView) findViewById(R.id.pb);
		t6.setText(item.model);
		t6.setClickable(true);
		t6.setLongClickable(true);
		t6.setOnLongClickListener(o);

		TextView t7 = (TextView) findViewById(R.id.db);
		// Missing parts are dropped, e.g. aperture 2.8, no exposure, ISO 100 gives "f/2.8
		// ISO-100"; with only ISO the text starts with two spaces.
		String s = item.aperture, s2 = item.exposure, s3 = item.iso;
		t7.setText(StringUtils.isEmpty(s) ? (
			StringUtils.isEmpty(s2) ? (
				StringUtils.isEmpty(s3) ? "" : ("  ISO-"+s3)
			) : (
				StringUtils.isEmpty(s3) ? (s2) : (s2+"  ISO-"+s3)
			)
		) : (
			StringUtils.isEmpty(s2) ? (
				("f/"+s) + (StringUtils.isEmpty(s3) ? "" : ("  ISO-"+s3)) 
			) : (
				("f/"+s+"  "+s2) + (StringUtils.isEmpty(s3) ? "" : ("  ISO-"+s3)) 
			)
		));
		t7.setClickable(true);
		t7.setLongClickable(true);
		t7.setOnLongClickListener(o);

		TextView t8 = (TextView) findViewById(R.id.eb);
		t8.setText(item.dateTime);
		t8.setClickable(true);
		t8.setLongClickable(true);
		t8.setOnLongClickListener(o);

		TextView t9 = (TextView) findViewById(R.id.hb);
		t9.setText(FormatUtils.concatOptional(item.latitude, item.longitude, ", "));
		t9.setClickable(true);
		t9.setLongClickable(true);
		t9.setOnLongClickListener(o);

		PhotoView p = new PhotoView(this);
		FrameLayout p1 = (FrameLayout) findViewById(R.id.ab);
		// Index 0 puts the photo view beneath the other children of the frame.
		p1.addView(p, 0, new FrameLayout.LayoutParams(-1, -1));
		ImageView v = (ImageView) findViewById(R.id.tb);

		File f = new File(item.directory, item.name);
		// The photo view gets the image, and the callback builds the histogram on a separate view.
		ImageLoader.getInstance().display(p, f.getPath(), 2, true, 
			new ImageLoadCallback(v));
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
				// The clipboard is set before the empty check, so an empty field still replaces
				// the clipboard but shows no message.
				TextView t = (TextView) v;
				CharSequence s = (t == null) ? null : t.getText();
				if (t != null) {
					Object o = t.getContext().getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (o instanceof ClipboardManager) {
						ClipboardManager b = (ClipboardManager) o;
						b.setPrimaryClip(ClipData.newPlainText("text", s));
					}
				}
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
			// Building the histogram drawable runs on the thread pool so the callback returns at
			// once.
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
			// A null bitmap gives a null drawable, which clears the target image.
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
