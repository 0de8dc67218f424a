/*
 * Drives MainActivity under Robolectric through launch, permissions, list selection, details,
 * thumbnails, sorting and the navigation drawer. setUp clears the shared FileListAdapter and
 * ScanState before building the activity, because both outlive any single activity. fill loads
 * rows straight into the adapter, recounts each group, and sends the local broadcast that
 * refreshes the activity, so no real scan is needed. list and layOut give the RecyclerView a fixed
 * size so row holders exist to inspect. Menu items are looked up in the toolbar menu captured in
 * setUp.
 */
package com.selmevan.geolocationmodifierfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.helper.ImageLoader;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.model.NameAscComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Menu menu;
	private DrawerLayout drawer;

	@Before
	public void setUp() {
		// Both are static and outlive an activity. A list or a scanning flag left over from
		// another test would carry into the new activity.
		FileListAdapter.getInstance().setItems(null);
		ScanState.scanning = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		menu = ((Toolbar) activity.findViewById(R.id.a)).getMenu();
		drawer = (DrawerLayout) activity.findViewById(R.id.m);
	}

	@Test
	public void launchShowsToolbarDrawerAndAsksForStorage() {
		assertTrue(menu.findItem(R.id.wb).isVisible());
		assertFalse(menu.findItem(R.id.ub).isVisible());
		assertFalse(menu.findItem(R.id.ib).isVisible());
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// Back with the drawer open must close the drawer and not finish the activity.
		openDrawer();
		activity.onBackPressed();
		assertFalse(settle());
		assertFalse(activity.isFinishing());

		// The activity asks for storage at launch with request code 101. No service may start
		// before the result arrives.
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		// Two PERMISSION_DENIED entries start nothing.
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		activity.onRequestPermissionsResult(101, perms(), denied);
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		// new int[2] holds two zeros, which equal PERMISSION_GRANTED, so this answer starts
		// BackgroundService.
		activity.onRequestPermissionsResult(101, perms(), new int[2]);
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		assertNotEquals(2, service.getIntExtra("SERVICE_MESSAGE", 0));
	}

	private static String[] perms() {
		return new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Advances the looper clock one second, lets the drawer finish its scroll through
	 * computeScroll, and idles once more for anything that posted. It then reports whether the
	 * drawer is open.
	 */
	private boolean settle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(getMainLooper()).idle();
		return drawer.isDrawerOpen(Gravity.START);
	}

	/**
	 * Clicks each ImageButton child of the toolbar, then requires the drawer to end up open.
	 */
	private void openDrawer() {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.a);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		assertTrue(settle());
	}

	/**
	 * Width and height are fixed at 4 and 3. Date and length are separate arguments so sort keys
	 * can differ per field.
	 */
	private static FileItem item(int type, String dir, String name, long length, long date, boolean selected) {
		FileItem f = new FileItem(type, dir, name, date, length, 4, 3, null, null, null, null, null, null, null);
		f.selected = selected;
		return f;
	}

	private void fill(FileItem... list) {
		FileListAdapter a = FileListAdapter.getInstance();
		a.setItems(new ArrayList<>(Arrays.asList(list)));
		// Only headers are recounted, with the selection left as given. The recount fills each
		// header's selected and total counts that the rows display.
		for (int i = 0; i < list.length; i++) if (list[i].type == 1) a.setGroupChecked(i, false, false);
		a.updateTotalCount();
		// Action 101 on this local broadcast makes the activity take up the new list. The idle
		// call delivers it on the main looper.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_MESSAGE").putExtra("BROADCAST_ACTION", 101));
		shadowOf(getMainLooper()).idle();
	}

	private RecyclerView list() {
		shadowOf(getMainLooper()).idle();
		return layOut();
	}

	private RecyclerView layOut() {
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.nn);
		// An exact measure and layout of 320 by 900 pixels makes the list bind its rows, so
		// findViewHolderForAdapterPosition has holders to return.
		rv.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY));
		rv.layout(0, 0, 320, 900);
		return rv;
	}

	private View row(int position) {
		// A position outside the laid-out rows gives a null holder and a NullPointerException.
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * The count text is "selected / total" when any photo is selected and just the total when none
	 * are. For example, one of two selected shows 1 / 2, and none of two shows 2.
	 */
	private void assertHeader(int position, String count, boolean checked) {
		assertEquals(count, ((TextView) row(position).findViewById(R.id.x)).getText().toString());
		assertEquals(checked, ((CheckBox) row(position).findViewById(R.id.f)).isChecked());
	}

	private boolean marked(int position) {
		// A photo counts as marked when its mark ImageView holds a drawable.
		return ((ImageView) row(position).findViewById(R.id.t)).getDrawable() != null;
	}

	private void fillTwoFolders() {
		// Folder /s/A holds a.jpg, selected, and b.jpg, not selected. Folder /s/B holds c.jpg, not
		// selected.
		fill(item(1, "/s/A", null, 0, 0, false), item(2, "/s/A", "a.jpg", 1, 1, true),
				item(2, "/s/A", "b.jpg", 1, 1, false), item(1, "/s/B", null, 0, 0, false),
				item(2, "/s/B", "c.jpg", 1, 1, false));
	}

	@Test
	public void selectingFollowsHeaderCountsAndRemoveItem() {
		fillTwoFolders();
		assertHeader(0, "1 / 2", false);
		assertHeader(3, "1", false);
		assertTrue(menu.findItem(R.id.ub).isVisible());
		// Clicking /s/A's header checkbox selects both of its photos. A second click clears them,
		// and with nothing selected anywhere the selection menu item hides.
		row(0).findViewById(R.id.f).performClick();
		assertHeader(0, "2 / 2", true);
		assertTrue(marked(1) && marked(2));
		assertTrue(menu.findItem(R.id.ub).isVisible());
		row(0).findViewById(R.id.f).performClick();
		assertHeader(0, "2", false);
		assertFalse(marked(1) || marked(2));
		assertFalse(menu.findItem(R.id.ub).isVisible());
		// Tapping c.jpg's mark selects it. As the only photo in /s/B, that checks /s/B's header.
		row(4).findViewById(R.id.t).performClick();
		assertHeader(3, "1 / 1", true);
		assertTrue(marked(4));
		assertTrue(menu.findItem(R.id.ub).isVisible());
		// A long press on a thumbnail toggles selection the same way. It selects a.jpg here and
		// then unselects c.jpg.
		assertTrue(row(1).findViewById(R.id.h).performLongClick());
		assertHeader(0, "1 / 2", false);
		assertTrue(marked(1));
		row(4).findViewById(R.id.h).performLongClick();
		assertHeader(3, "1", false);
		assertTrue(menu.findItem(R.id.ub).isVisible());
		// Unselecting the last selected photo hides the menu item again.
		row(1).findViewById(R.id.t).performClick();
		assertHeader(0, "2", false);
		assertFalse(menu.findItem(R.id.ub).isVisible());
	}

	@Test
	public void captionTapShowsDetailsAgainAfterTheRowIsRecycled() {
		fill(item(1, "/s/A", null, 0, 0, false), item(2, "/s/A", "a.jpg", 1, 1, true));
		// Details start hidden and must become visible once 500 ms of looper time has run after
		// the caption tap.
		assertEquals(View.GONE, row(1).findViewById(R.id.k).getVisibility());
		for (int tap = 0; tap < 2; tap++) {
			row(1).findViewById(R.id.l).performClick();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(View.VISIBLE, row(1).findViewById(R.id.k).getVisibility());
			// Sorting rebinds the rows, so the second tap checks that a rebound row still shows
			// its details.
			FileListAdapter.getInstance().sort(new NameAscComparator()); // the rows are recycled
		}
	}

	/** Lists one folder with one photo, a JPEG of one colour. */
	private void listPhoto(String name, int color) throws IOException {
		// An 8 by 8 picture of one colour, so the centre pixel at (4, 4) tells which photo a
		// thumbnail came from.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String dir = tmp.getRoot().getPath();
		// The adapter list is replaced without fill's broadcast. A later layOut binds the new
		// rows.
		FileListAdapter.getInstance().setItems(new ArrayList<>(Arrays.asList(item(1, dir, null, 0, 0, false), item(2, dir, name, 1, 1, true))));
	}

	/** The colour of the photo's thumbnail, once the loader has no view left to fill. */
	private String thumbnail() throws InterruptedException {
		// Polls at most 300 times with 10 ms sleeps, about three seconds, while the loader still
		// has views to fill. Each poll idles the main looper so posted results reach their views.
		for (int i = 0; i < 300 && !ImageLoader.getInstance().pendingViews.isEmpty(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		Drawable shown = ((ImageView) row(1).findViewById(R.id.h)).getDrawable();
		int px = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(4, 4) : 0;
		// A channel above 200 names the colour, because JPEG compression shifts exact values.
		// Anything other than a bitmap drawable counts as none.
		return Color.red(px) > 200 ? "red" : Color.green(px) > 200 ? "green" : Color.blue(px) > 200 ? "blue" : "none";
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thumbnailShowsTheRowsPhotoAfterANewListAndARelaunch() throws Exception {
		listPhoto("a.jpg", Color.RED);
		layOut();
		// behind the loader's start: once its result for a.jpg is queued, a new list gives the row b.jpg
		new Handler(getMainLooper()).post(() -> {
			long end = System.currentTimeMillis() + 3000;
			while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.yield();
			try {
				listPhoto("b.jpg", Color.BLUE);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			layOut();
		});
		assertEquals("blue", thumbnail());
		listPhoto("c.jpg", Color.GREEN);
		layOut();
		// The first activity is destroyed while c.jpg is still pending, and a new one is launched.
		// The loader must still fill the new activity's row with green.
		controller.pause().stop().destroy(); // back, with c.jpg still to load
		activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // launched again
		assertEquals("green", thumbnail());
	}

	/**
	 * Requires that menu item to be visible, invokes it through the menu, idles, and returns the
	 * latest dialog shown.
	 */
	private Dialog openSort() {
		assertTrue(menu.findItem(R.id.ib).isVisible());
		assertTrue(menu.performIdentifierAction(R.id.ib, 0));
		shadowOf(getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds one character per row: the fourth character of a header's title and the first
	 * character of a photo's name. For a header title of /s/A, that fourth character is A.
	 */
	private String shownOrder() {
		StringBuilder s = new StringBuilder();
		RecyclerView rv = list();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			View r = rv.findViewHolderForAdapterPosition(i).itemView;
			TextView t = (TextView) r.findViewById(R.id.j);
			s.append(t != null ? t.getText().charAt(3) : ((TextView) r.findViewById(R.id.w)).getText().charAt(0));
		}
		return s.toString();
	}

	@Test
	public void sortDialogOrdersRowsWithinFoldersAndMarksActiveKey() {
		// name, size (b<d<a<c), date (d<a<c<b), type (.gif c < .jpeg d < .jpg a < .png b)
		fill(item(1, "/s/A", null, 0, 0, false), item(2, "/s/A", "a.jpg", 3, 2, true),
				item(2, "/s/A", "c.gif", 4, 3, true), item(2, "/s/A", "b.png", 1, 4, true),
				item(2, "/s/A", "d.jpeg", 2, 1, true), item(1, "/s/B", null, 0, 0, false),
				item(2, "/s/B", "y.jpg", 0, 0, true), item(2, "/s/B", "x.png", 5, 5, true));
		// Each row of keys holds one sort key's button, its indicator view and its direction icon.
		// They are used in that order by index 0, 1 and 2.
		int[][] keys = {{R.id.qn, R.id.rn, R.id.hn}, {R.id.tn, R.id.ln, R.id.un},
				{R.id.in, R.id.kn, R.id.yn}, {R.id.xn, R.id.fn, R.id.mn}};
		// want[n] is the order after the (n + 1)th click. Each key is clicked twice in turn, name,
		// size, date, then type, first ascending and then descending.
		String[] want = {"AabcdBxy", "AdcbaByx", "AbdacByx", "AcadbBxy", "AdacbByx", "AbcadBxy", "AcdabByx", "AbadcBxy"};
		Dialog dialog = openSort();
		for (int n = 0; ; n++) {
			// Before any click no key is active. In round n the key (n - 1) / 2 is active. Odd n
			// follows that key's first click and expects icon mh; even n follows its second click
			// and expects dh. For example, n = 3 means the size key has been clicked once.
			int active = n == 0 ? -1 : (n - 1) / 2;
			for (int j = 0; j < 4; j++) {
				ImageView icon = (ImageView) dialog.findViewById(keys[j][2]);
				assertEquals(j == active ? View.VISIBLE : View.INVISIBLE, dialog.findViewById(keys[j][1]).getVisibility());
				assertEquals(j != active ? 0 : n % 2 == 1 ? R.drawable.mh : R.drawable.dh,
						icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			// The ninth round only checks the indicators left by the type key's second click.
			if (n == 8) break;
			dialog.findViewById(keys[n / 2][0]).performClick();
			// Choosing a key closes the dialog, so it is reopened for the next round.
			assertFalse(dialog.isShowing());
			assertEquals(want[n], shownOrder());
			dialog = openSort();
		}
	}

	@Test
	public void headerTitleOpensFolder() {
		fillTwoFolders();
		// Tapping /s/B's header title at position 3 starts a view intent for that folder, typed
		// resource/folder.
		row(3).findViewById(R.id.j).performClick();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("resource/folder", intent.getType());
		assertEquals(Uri.fromFile(new File("/s/B")), intent.getData());
	}

	/**
	 * Opens the drawer, picks the item through the NavigationView menu, requires the drawer to
	 * close, and returns the activity that the item started.
	 */
	private Intent choose(int id) {
		openDrawer();
		NavigationView nav = (NavigationView) activity.findViewById(R.id.gn);
		assertTrue(nav.getMenu().performIdentifierAction(id, 0));
		assertFalse(settle());
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void drawerItemsStartTheirPages() {
		Intent mail = choose(R.id.cb);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		Intent rate = choose(R.id.xb);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());
		// Sharing wraps an ACTION_SEND plain-text intent in a chooser. The text must contain the
		// market details link.
		Intent share = choose(R.id.yb);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id="));
		Intent about = choose(R.id.fb);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
	}
}
