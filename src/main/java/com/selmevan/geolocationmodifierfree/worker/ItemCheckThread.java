package com.selmevan.geolocationmodifierfree.worker;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.selmevan.geolocationmodifierfree.helper.exif.ExifReader;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;

import java.io.File;
import java.util.List;

/**
 * This class is the thread of modifying all items' locations.
 * 
 *
 */
public final class ItemCheckThread extends BroadcastThread {

	/**
	 * Created when the class loads, so it binds to the looper of the thread that first touches
	 * this class.
	 */
	private final static Handler handler = new Handler();

	private final List<FileItem> items;

	/**
	 * Creates an instance of item check thread.
	 *
	 * @param items
	 *       The list of file items to be check.
	 * @param broadcaster
	 *       The broadcast manager to send messages.
	 */
	public ItemCheckThread(List<FileItem> items, LocalBroadcastManager broadcaster) {
		super(broadcaster);
		this.items = items;
	}

	@Override
	public final void run() {
		if (items == null || cancelled) return;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (cancelled) return;
			FileItem item = items.get(i);
			// Type 1 is a directory group item.
			if (item == null || item.type == 1 || !item.selected) continue;
			// Skips files that are empty or whose size changed since the scan, so stale items are
			// not rewritten.
			if (item.length <= 0L) continue;
			File f = new File(item.directory, item.name);
			if (!f.isFile() || f.length() != item.length) continue;

			new ExifReader(f, true);
			// The stored coordinates are set to zero after the file is processed.
			item.latitude = "0.0";
			item.longitude = "0.0";
		}
		// The resume and finished message (201) run on the handler thread, after every item is
		// processed; a cancelled run sends nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				FileListAdapter.getInstance().scanThread.resumeWork();
				sendBroadcastMessage(201);
			}
		}, 0L);
	}

}
