/*
 * Runs the main screen: a toolbar with scan, remove and sort actions, a navigation drawer, and a
 * grid of scanned items held by the shared FileListAdapter singleton. Scans run in
 * BackgroundService. The static ScanState.scanning flag is set by startBackgroundService for every
 * scan type except 2, and cleared by statusReceiver when a BROADCAST_MESSAGE broadcast arrives;
 * that broadcast also stops the service and shows a result message. updateMenuItems is re-run
 * after each change to that flag or to the selection, so the toolbar follows scan state, item
 * count and selectedTotal. Rows call back into the inner listener classes, which find their item
 * through an Integer position tag on the clicked view.
 */
package com.selmevan.geolocationmodifierfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.model.NameAscComparator;
import com.selmevan.geolocationmodifierfree.model.NameDescComparator;
import com.selmevan.geolocationmodifierfree.model.ScoreAscComparator;
import com.selmevan.geolocationmodifierfree.model.ScoreDescComparator;
import com.selmevan.geolocationmodifierfree.model.IndexAscComparator;
import com.selmevan.geolocationmodifierfree.model.IndexDescComparator;
import com.selmevan.geolocationmodifierfree.model.PinyinAscComparator;
import com.selmevan.geolocationmodifierfree.model.PinyinDescComparator;
import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.helper.IntentHelper;
import com.selmevan.geolocationmodifierfree.helper.ImageLoader;
import com.selmevan.geolocationmodifierfree.helper.MessageHelper;
import com.selmevan.geolocationmodifierfree.helper.PermissionUtils;
import com.selmevan.geolocationmodifierfree.helper.FormatUtils;
import com.selmevan.geolocationmodifierfree.ui.animation.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public final class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Receives local broadcasts filtered on BROADCAST_MESSAGE, registered in onCreate. Any
	 * broadcast, whatever its action, ends the scan state: the flag is cleared, the service is
	 * stopped and the menu is refreshed before a message is chosen.
	 */
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			ScanState.scanning = false;
			
			try {
				stopService(new Intent(MainActivity.this, BackgroundService.class));
			} catch (Exception ignored) {}
			
			updateMenuItems();
			
			// -1 stands for a null intent or a missing BROADCAST_ACTION extra; it falls to the
			// default case, so no message is shown.
			int action = -1;
			if (intent != null) {
				action = intent.getIntExtra("BROADCAST_ACTION", -1);
			}
			
			CharSequence message;
			
			switch (action) {
				case 101:
					message = getString(R.string.ob);
					break;
				// Example: action 102 shows the ob text and the tb text joined by
				// FormatUtils.joinNonEmptyLines, while action 101 shows the ob text alone.
				case 102:
					message = FormatUtils.joinNonEmptyLines(getString(R.string.ob), getString(R.string.tb));
					break;
				case 109:
					message = getString(R.string.mb);
					break;
				case 201:
					message = getString(R.string.fb);
					break;
				// 209 shows its message directly and returns; codes not listed here return without
				// any message.
				case 209:
					MessageHelper.showMessage(MainActivity.this, getString(R.string.hb));
					return;
				default:
					return;
			}
			
			MessageHelper.showMessage(MainActivity.this, message);
		}
	};
	
	/**
	 * The permission check runs even when scanMedia is false. When requestPermissions returns true
	 * the method stops there, and the scan can start later from onRequestPermissionsResult, which
	 * uses ScanState.scanCount rather than scanType, since scanType is not stored.
	 */
	final void startIfPermitted(boolean scanMedia, int scanType) {
		if (PermissionUtils.requestPermissions(this, PermissionUtils.storagePermissions)) {
			return;
		}
		
		if (scanMedia) {
			startBackgroundService(scanType);
		}
	}
	
	private MenuItem scanItem;
	private MenuItem removeItem;
	private MenuItem sortItem;
	
	/**
	 * Does nothing while a scan is running, so repeated taps or a late permission result cannot
	 * start a second scan.
	 */
	private void startBackgroundService(int scanType) {
		if (ScanState.scanning) {
			return;
		}
		
		// Type 2 starts the service with SERVICE_MESSAGE set to 2 but, unlike other types, neither
		// sets the scanning flag, clears the list nor refreshes the menu.
		if (scanType == 2) {
			Intent intent = new Intent(this, BackgroundService.class);
			intent.putExtra("SERVICE_MESSAGE", 2);
			
			try {
				startService(intent);
			} catch (Exception ignored) {}
			return;
		}
		
		// The flag is set before startService so that updateMenuItems below shows the busy state;
		// if startService throws, the flag is reset and the menu returns to its normal state.
		ScanState.scanning = true;
		FileListAdapter.getInstance().setItems((ArrayList<FileItem>) null);
		
		try {
			Intent intent = new Intent(this, BackgroundService.class);
			startService(intent);
		} catch (Exception ignored) {
			ScanState.scanning = false;
		}
		
		updateMenuItems();
	}
	
	private void updateMenuItems() {
		// Returns until onCreate has looked up all three items; onCreate calls this method right
		// after those lookups, so earlier broadcasts or clicks cannot touch null items.
		if (scanItem == null || removeItem == null || sortItem == null) {
			return;
		}
		
		// While scanning, the scan item shows its action view and remove and sort are hidden.
		// Afterwards remove appears only if the list is non-empty and selectedTotal is positive,
		// and sort appears whenever the list is non-empty.
		if (ScanState.scanning) {
			scanItem.setActionView(R.layout.r);
			removeItem.setVisible(false);
			sortItem.setVisible(false);
		} else {
			scanItem.setActionView(null);
			
			if (FileListAdapter.getInstance().getItemCount() <= 0) {
				removeItem.setVisible(false);
				sortItem.setVisible(false);
			} else {
				removeItem.setVisible(FileListAdapter.getInstance().selectedTotal > 0);
				sortItem.setVisible(true);
			}
		}
	}
	
	/**
	 * Tells the grid how many columns each position spans: null positions and items of type 1 take
	 * the whole row, all other items one cell. Example: with spanCount 4, a type-1 item returns 4
	 * and any other item returns 1, so four of those share a row.
	 */
	final class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup {
		
		private final int spanCount;
		
		public SpanSizeProvider(int spanCount) {
			this.spanCount = spanCount;
		}
		
		@Override
		public final int getSpanSize(int position) {
			FileItem item = FileListAdapter.getInstance().getItem(position);
			boolean fullSpan = (item == null || item.type == 1);
			
			if (fullSpan) {
				// Falls back to 3 columns if a non-positive count was passed in; onCreate itself
				// never passes one.
				if (spanCount > 0) {
					return spanCount;
				} else {
					return 3;
				}
			} else {
				return 1;
			}
		}
	}
	
	private RecyclerView recyclerView;
	
	/**
	 * Rows store their adapter position in the view tag as an Integer; each listener below reads
	 * it back and returns silently if the tag is not an Integer or the position has no item.
	 */
	final class FileShareListener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			if (v == null) {
				return;
			}
			
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (Integer) tag;
				FileItem item = FileListAdapter.getInstance().getItem(index);
				if (item == null) {
					return;
				}
				// Builds a File from the item's directory field and hands it to
				// IntentHelper.viewFile.
				IntentHelper.viewFile(MainActivity.this, new File(item.directory));
			}
		}
	}
	
	final class SelectOnListener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			if (v == null) {
				return;
			}
			
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (Integer) tag;
				FileItem item = FileListAdapter.getInstance().getItem(index);
				if (item == null) {
					return;
				}
				// The value passed is the inverse of item.selected as read before the call, so
				// tapping twice toggles back. updateTotalCount is chained on setGroupChecked's
				// return value and must run before updateMenuItems, which reads selectedTotal.
				FileListAdapter.getInstance().setGroupChecked(index, true, !item.selected).updateTotalCount();
				updateMenuItems();
			}
		}
	}
	
	/**
	 * Handles taps in the sort dialog. The dialog is passed in after show(), so every tap,
	 * including one on a view that is not a sort key, dismisses it.
	 */
	final class SortDialogListener implements View.OnClickListener {
		
		private final Dialog dialog;
		
		public SortDialogListener(Dialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public final void onClick(View v) {
			if (v == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
			
			// each sort key toggles between ascending and descending
			Comparator comparator;
			// Example: with NameAscComparator active, tapping qn sorts with NameDescComparator;
			// tapping qn again sorts ascending, because a descending comparator, one for another
			// key or none at all always leads to the ascending one.
			int target = v.getId();
			if (target == R.id.qn) {
				comparator = FileListAdapter.getInstance().sortComparator instanceof NameAscComparator ? new NameDescComparator() : new NameAscComparator();
				FileListAdapter.getInstance().sort(comparator);
			} else if (target == R.id.tn) {
				comparator = FileListAdapter.getInstance().sortComparator instanceof ScoreAscComparator ? new ScoreDescComparator() : new ScoreAscComparator();
				FileListAdapter.getInstance().sort(comparator);
			} else if (target == R.id.in) {
				comparator = FileListAdapter.getInstance().sortComparator instanceof IndexAscComparator ? new IndexDescComparator() : new IndexAscComparator();
				FileListAdapter.getInstance().sort(comparator);
			} else if (target == R.id.xn) {
				comparator = FileListAdapter.getInstance().sortComparator instanceof PinyinAscComparator ? new PinyinDescComparator() : new PinyinAscComparator();
				FileListAdapter.getInstance().sort(comparator);
			}
			
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Unlike SelectOnListener, this flips item.selected itself and then calls setGroupChecked with
	 * false, false; the total is recounted before updateMenuItems reads selectedTotal.
	 */
	final class SelectToggleListener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			if (v == null || recyclerView == null) {
				return;
			}
			
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (Integer) tag;
				FileItem item = FileListAdapter.getInstance().getItem(index);
				if (item == null) {
					return;
				}
				item.selected = !item.selected;
				FileListAdapter.getInstance().setGroupChecked(index, false, false).updateTotalCount();
				updateMenuItems();
			}
		}
	}
	
	final class ItemClickListener implements View.OnClickListener {
		
		@Override
		public final void onClick(View v) {
			// Also ignores clicks that arrive before recyclerView is assigned in onCreate.
			if (v == null || recyclerView == null) {
				return;
			}
			
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (Integer) tag;
				FileItem item = FileListAdapter.getInstance().getItem(index);
				if (item == null) {
					return;
				}
				// Opens the preview page for this item through IntentHelper.
				IntentHelper.openPreviewPage(MainActivity.this, item);
			}
		}
	}
	
	/**
	 * Long press toggles selection the same way SelectToggleListener does. It returns false only
	 * for a null view, an unset recyclerView or a position without an item; a view without an
	 * Integer tag still consumes the event by returning true.
	 */
	final class ItemLongClickListener implements View.OnLongClickListener {
		
		@Override
		public final boolean onLongClick(View v) {
			if (v == null || recyclerView == null) {
				return false;
			}
			
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int index = (Integer) tag;
				FileItem item = FileListAdapter.getInstance().getItem(index);
				if (item == null) {
					return false;
				}
				item.selected = !item.selected;
				FileListAdapter.getInstance().setGroupChecked(index, false, false).updateTotalCount();
				updateMenuItems();
			}
			return true;
		}
	}
	
	final class ScrollStateListener extends RecyclerView.OnScrollListener {
		
		@Override
		public final void onScrollStateChanged(RecyclerView view, int newState) {
			// image loading only runs while the list is idle
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				ImageLoader.getInstance().unpause();
			} else {
				ImageLoader.getInstance().pause();
			}
		}
	}

	/**
	 * Assigned in onCreate; the toolbar, drawer-item and back handlers all check it for null
	 * before use.
	 */
	DrawerLayout drawerLayout;

	/**
	 * Always returns true, marking the item as handled. After any non-null item, even one not
	 * matched below, the drawer closes.
	 */
	@Override
	public final boolean onNavigationItemSelected(MenuItem menuItem) {
		if (menuItem == null) {
			return true;
		}
		
		int id = menuItem.getItemId();
		
		if (id == R.id.cb) {
			IntentHelper.sendFeedbackEmail(this);
		} else if (id == R.id.xb) {
			IntentHelper.rateApp(this);
		} else if (id == R.id.yb) {
			IntentHelper.shareApp(this);
		} else if (id == R.id.fb) {
			IntentHelper.openAboutPage(this);
		}
		
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
		
		return true;
	}
	
	/**
	 * An open start drawer is closed first; only a back press with the drawer already shut reaches
	 * the default handling.
	 */
	@Override
	public final void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		try {
			// If AdManager construction failed in onCreate, adManager is null and the resulting
			// exception is caught here, so teardown still continues.
			if (adManager.adView != null) {
				adManager.adView.c();
			}
		} catch (Exception ignored) {}

		// Unregisters the receiver registered in onCreate, so broadcasts sent after destruction no
		// longer reach this activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusReceiver);
		ImageLoader.getInstance().init(this);
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Code 101 is the only request handled. The scan starts only when getDeniedPermissions
		// returns null, and startBackgroundService still skips it if a scan is already running.
		if (requestCode == 101) {
			if (PermissionUtils.getDeniedPermissions(permissions, grantResults) == null) {
				startBackgroundService(ScanState.scanCount);
			}
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
		
	private AdManager adManager;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d);

		Toolbar toolbar = (Toolbar) findViewById(R.id.a);

		toolbar.setTitle(null);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// open the drawer on the start side
				if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.openDrawer(GravityCompat.START);
				}
			}
		});
		
		toolbar.inflateMenu(R.menu.j);
		
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem == null) {
					return true;
				}
				
				// While scanning, every toolbar item is swallowed here, even though
				// updateMenuItems already hides remove and sort in that state.
				if (ScanState.scanning) {
					return true;
				}
				
				int id = menuItem.getItemId();
				
				if (id == R.id.wb) {
					// Scan type 1 with scanMedia true; the permission check may defer the actual
					// start to onRequestPermissionsResult.
					startIfPermitted(true, 1);
				} else if (id == R.id.ub) {
					// Removal asks for confirmation first. Only the positive button starts scan
					// type 2; the negative button just closes the dialog.
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.p)
					.setMessage(R.string.vw)
					.setPositiveButton(R.string.b, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							startIfPermitted(true, 2);
						}
					})
					.setNegativeButton(R.string.c, null)
					.show();
				} else if (id == R.id.ib) {
					// The layout is inflated with no parent and the dialog is shown before its
					// listener is built, because SortDialogListener needs the dialog in order to
					// dismiss it.
					View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.t, null);
					if (view != null) {
						Dialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.r)
						.setView(view)
						.show();
						
						SortDialogListener listener = new SortDialogListener(dialog);
						
						view.findViewById(R.id.qn).setOnClickListener(listener);
						view.findViewById(R.id.tn).setOnClickListener(listener);
						view.findViewById(R.id.in).setOnClickListener(listener);
						view.findViewById(R.id.xn).setOnClickListener(listener);
						
						// For each of the four keys, its indicator is made visible with icon mh
						// when that key's ascending comparator is active and dh when its
						// descending one is, and hidden with its image cleared otherwise. Only one
						// comparator is active, so at most one key is marked.
						Comparator comparator = FileListAdapter.getInstance().sortComparator;
						
						if (comparator instanceof NameAscComparator) {
							view.findViewById(R.id.rn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.hn)).setImageResource(R.drawable.mh);
						} else if (comparator instanceof NameDescComparator) {
							view.findViewById(R.id.rn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.hn)).setImageResource(R.drawable.dh);
						} else {
							view.findViewById(R.id.rn).setVisibility(View.INVISIBLE);
							((ImageView) view.findViewById(R.id.hn)).setImageDrawable(null);
						}
						
						if (comparator instanceof ScoreAscComparator) {
							view.findViewById(R.id.ln).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.un)).setImageResource(R.drawable.mh);
						} else if (comparator instanceof ScoreDescComparator) {
							view.findViewById(R.id.ln).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.un)).setImageResource(R.drawable.dh);
						} else {
							view.findViewById(R.id.ln).setVisibility(View.INVISIBLE);
							((ImageView) view.findViewById(R.id.un)).setImageDrawable(null);
						}
						
						if (comparator instanceof IndexAscComparator) {
							view.findViewById(R.id.kn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.yn)).setImageResource(R.drawable.mh);
						} else if (comparator instanceof IndexDescComparator) {
							view.findViewById(R.id.kn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.yn)).setImageResource(R.drawable.dh);
						} else {
							view.findViewById(R.id.kn).setVisibility(View.INVISIBLE);
							((ImageView) view.findViewById(R.id.yn)).setImageDrawable(null);
						}
						
						if (comparator instanceof PinyinAscComparator) {
							view.findViewById(R.id.fn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.mn)).setImageResource(R.drawable.mh);
						} else if (comparator instanceof PinyinDescComparator) {
							view.findViewById(R.id.fn).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.mn)).setImageResource(R.drawable.dh);
						} else {
							view.findViewById(R.id.fn).setVisibility(View.INVISIBLE);
							((ImageView) view.findViewById(R.id.mn)).setImageDrawable(null);
						}
					}
				}
				return true;
			}
		});
		
		// Items are looked up after inflateMenu and before updateMenuItems, which needs all three
		// to be non-null.
		scanItem = toolbar.getMenu().findItem(R.id.wb);
		removeItem = toolbar.getMenu().findItem(R.id.ub);
		sortItem = toolbar.getMenu().findItem(R.id.ib);
		
		updateMenuItems();
		
		drawerLayout = (DrawerLayout) findViewById(R.id.m);
		
		drawerLayout.closeDrawers();
		
		NavigationView navigationView = (NavigationView) findViewById(R.id.gn);
		navigationView.setNavigationItemSelectedListener(this);

		Resources resources = getResources();

		// as many columns as fit the screen width, 3 otherwise
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Example: a 1080-pixel-wide screen with a 300-pixel x dimension gives 1080 / 300 = 3
		// columns after integer division; a dimension wider than the screen gives 0, which is
		// replaced by 3.
		int spanCount = 3;
		if (dm != null) {
			spanCount = dm.widthPixels / resources.getDimensionPixelSize(R.dimen.x);
			if (spanCount <= 0) {
				spanCount = 3;
			}
		}
		
		GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
		layoutManager.setAutoMeasureEnabled(true);
		// The same count goes to SpanSizeProvider, so full-row items span exactly the grid's
		// width.
		layoutManager.setSpanSizeLookup(new SpanSizeProvider(spanCount));
		
		recyclerView = (RecyclerView) findViewById(R.id.nn);

		// The singleton adapter gets the inflater and all five row listeners before it is attached
		// to the list, so rows built during the first layout already have their handlers.
		FileListAdapter.getInstance().setInformation(
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				new FileShareListener(),
				new SelectOnListener(),
				new SelectToggleListener(),
				new ItemClickListener(),
				new ItemLongClickListener()
		);
		
		recyclerView.setAdapter(FileListAdapter.getInstance());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addOnScrollListener(new ScrollStateListener());

		// Registered before startIfPermitted, so the receiver is in place when the first scan
		// starts.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(statusReceiver, new IntentFilter("BROADCAST_MESSAGE"));

		ImageLoader.getInstance().init(this);
		
		// On a fresh launch this checks permissions and starts scan type 1; after recreation
		// savedInstanceState is non-null, so only the permission check runs and no new scan
		// starts.
		startIfPermitted(savedInstanceState == null, 1);
		// Ad setup failures are caught so they never stop the activity from starting; adManager
		// may then stay null, which onDestroy tolerates.
		try {
			adManager = new AdManager(this);
			adManager.setContainer(findViewById(R.id.bn), findViewById(R.id.on));
		} catch (Exception ignored) {}
	}
}
