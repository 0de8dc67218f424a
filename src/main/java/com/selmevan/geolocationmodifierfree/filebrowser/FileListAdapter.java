/*
 * Supplies a RecyclerView with a flat list of FileItem rows. A type-1 item is a group header, and
 * the items after it, up to the next header, are that group's photos. One shared instance holds
 * the list, the row listeners and the inflater. Bound views carry their position as a tag so the
 * shared listeners can find their item. Selection changes go through setGroupChecked for one
 * group's header and then updateTotalCount for the sum, and sorting reorders photos only inside
 * each group.
 */
package com.selmevan.geolocationmodifierfree.filebrowser;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmevan.geolocationmodifierfree.R;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.helper.FormatUtils;
import com.selmevan.geolocationmodifierfree.helper.ImageLoader;
import com.selmevan.geolocationmodifierfree.worker.StoppableThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class FileListAdapter extends RecyclerView.Adapter {
	/**
	 * The single adapter returned by getInstance, so every caller works on the same list,
	 * listeners and counts.
	 */
	private static final FileListAdapter instance = new FileListAdapter();
	/**
	 * The list last given to setItems or re-sorted; sort compares it with items by reference to
	 * decide whether one sort serves both.
	 */
	private ArrayList<FileItem> unsortedItems;
	/**
	 * Selected photos across all groups; only updateTotalCount recomputes it, and setItems resets
	 * it to 0.
	 */
	public int selectedTotal;
	public ArrayList<FileItem> items;
	public View.OnClickListener headerClickListener;
	public View.OnClickListener checkClickListener;
	public View.OnClickListener itemClickListener;
	public View.OnClickListener iconClickListener;
	public View.OnLongClickListener itemLongClickListener;
	public Comparator sortComparator;
	public LayoutInflater inflater;
	/** The worker that the background service started last. */
	public StoppableThread scanThread;

	/**
	 * Builds a new list in which each run of photos between two headers is sorted and every header
	 * keeps its place; a null list or comparator is returned as is, and the input list is only
	 * read. Items before the first header are not copied. Sorting [H1, b, a, H2, d, c] by name
	 * gives [H1, a, b, H2, c, d].
	 */
	private static ArrayList<FileItem> sortWithinGroups(final ArrayList<FileItem> list, final Comparator comparator) {
		if ((list == null) || (comparator == null)) {
			return list;
		}
		final ArrayList<FileItem> result = new ArrayList<>();
		final int listSize = list.size();
		// One slot larger than the list so the sentinel header fits at index listSize.
		final FileItem[] array = list.toArray(new FileItem[listSize + 1]);
		// sentinel header so that the last group gets sorted too
		array[listSize] = new FileItem(1,
				null,
				null,
				0L,
				0L,
				0,
				0,
				null,
				null,
				null,
				null,
				null,
				null,
				null);
		// index of the previous header, -1 before the first one
		int start = -1;
		for (int i = 0, size = array.length; i < size; ++i) {
			final FileItem item = array[i];
			if ((item != null) && (item.type == 1)) {
				// The first header has no group before it to sort, so it is only copied.
				if (start < 0) {
					if (i < listSize) {
						result.add(item);
					}
				} else if (i < ++start) {
					if (i < listSize) {
						result.add(item);
					}
				} else {
					// By now start has moved one past the previous header, so this sorts just that
					// group's photos. In the example, at H2 start is 1 and i is 3, so b and a are
					// sorted and copied; adjacent headers give an empty range.
					Arrays.sort(array, start, i, comparator);
					for (; start < i; ++start) {
						result.add(array[start]);
					}
					// The sentinel sits at listSize, so it closes the last group but is never
					// added.
					if (i < listSize) {
						result.add(item);
					}
				}
				start = i;
			}
		}
		return result;
	}

	public static FileListAdapter getInstance() {
		return instance;
	}

	/**
	 * Binds the adapter to a screen: the inflater of its rows and the listeners of the header's
	 * title and checkbox, of a photo's selected mark, and of its thumbnail's click and long press.
	 */
	public final void setInformation(final LayoutInflater inflater,
			final View.OnClickListener headerClickListener,
			final View.OnClickListener checkClickListener,
			final View.OnClickListener iconClickListener,
			final View.OnClickListener itemClickListener,
			final View.OnLongClickListener itemLongClickListener) {
		this.inflater = inflater;
		this.headerClickListener = headerClickListener;
		this.checkClickListener = checkClickListener;
		this.iconClickListener = iconClickListener;
		this.itemClickListener = itemClickListener;
		this.itemLongClickListener = itemLongClickListener;
	}

	/**
	 * A position with no item reports type 1, the type onCreateViewHolder inflates the header
	 * layout for.
	 */
	@Override
	public final int getItemViewType(final int position) {
		final FileItem item = getItem(position);
		// type 1 marks a group header
		return (item == null) ? 1 : item.type;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Rows can only be built once setInformation has supplied the inflater.
		if (inflater == null) {
			return null;
		}
		final View view;
		if (viewType == 1) {
			view = inflater.inflate(R.layout.c, parent, false);
		} else {
			view = inflater.inflate(R.layout.a, parent, false);
		}
		return new FileViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final FileViewHolder viewHolder = (FileViewHolder) holder;
		if (viewHolder != null) {
			final FileItem item = getItem(position);
			if (item != null) {
				if (item.type == 1) {
					if (viewHolder.headerTitle != null) {
						viewHolder.headerTitle.setText(item.directory);
						viewHolder.headerTitle.setOnClickListener(headerClickListener);
						// The position tag lets the one shared header listener find the tapped
						// group; every tagged view below uses the same scheme.
						viewHolder.headerTitle.setTag(Integer.valueOf(position));
					}
					if (viewHolder.headerCount != null) {
						final CharSequence headerCount;
						// With a selection, selected and total are joined by " / ", as for 3 of
						// 10; with none, only the total shows.
						if (item.selectedCount > 0) {
							headerCount = FormatUtils.concatWithSeparator(item.selectedCount, item.totalCount, " / ");
						} else {
							headerCount = Integer.toString(item.totalCount);
						}
						viewHolder.headerCount.setText(headerCount);
					}
					if (viewHolder.checkBox != null) {
						viewHolder.checkBox.setChecked(item.selected);
						viewHolder.checkBox.setOnClickListener(checkClickListener);
						viewHolder.checkBox.setTag(Integer.valueOf(position));
					}
				} else {
					if (viewHolder.thumbnail != null) {
						viewHolder.thumbnail.setOnClickListener(itemClickListener);
						viewHolder.thumbnail.setOnLongClickListener(itemLongClickListener);
						viewHolder.thumbnail.setTag(Integer.valueOf(position));
					}
					if (viewHolder.selectedIcon != null) {
						viewHolder.selectedIcon.setOnClickListener(iconClickListener);
						if (item.selected) {
							viewHolder.selectedIcon.setImageResource(R.drawable.a);
						} else {
							viewHolder.selectedIcon.setImageDrawable(null);
						}
						viewHolder.selectedIcon.setTag(Integer.valueOf(position));
					}
					if (viewHolder.toggleView != null) {
						// The holder handles this click itself, showing or hiding the row's size,
						// date and dimensions.
						viewHolder.toggleView.setOnClickListener(viewHolder);
					}
					if (viewHolder.nameView != null) {
						viewHolder.nameView.setText(item.name);
					}
					if (viewHolder.sizeView != null) {
						viewHolder.sizeView.setText(FormatUtils.formatFileSize(item.length));
					}
					if (viewHolder.dateView != null) {
						viewHolder.dateView.setText(FormatUtils.formatTimestamp(item.lastModified));
					}
					if (viewHolder.dimensionsView != null) {
						viewHolder.dimensionsView.setText(FormatUtils.concatWithSeparator(item.width, item.height, ", "));
					}
					ImageLoader.getInstance().display(viewHolder.thumbnail,
							new File(item.directory, item.name).getPath(),
							1,
							false,
							null);
				}
			}
		}
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder holder) {
		final FileViewHolder viewHolder = (FileViewHolder) holder;
		// Collapses the details so a reused holder starts hidden for its next photo.
		if (viewHolder.detailAnimator != null) {
			viewHolder.detailAnimator.hideAll();
		}
	}

	/**
	 * Returns null for a missing list or an out-of-range position.
	 */
	public final FileItem getItem(final int position) {
		if (items == null) {
			return null;
		}
		if ((position >= 0) && (position < items.size())) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public final int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * Recomputes one group's header: walks back from startPosition to its header, then forward to
	 * the next header, first writing checked into each photo passed when applyToAll is set. items
	 * must be non-null and startPosition a valid index. The header is selected only when the group
	 * has photos and all are selected; 4 photos with 2 selected give false, 2 and 4. A header at
	 * startPosition stops the backward walk at once, and null entries are skipped.
	 */
	public final FileListAdapter setGroupChecked(final int startPosition, final boolean applyToAll, final boolean checked) {
		final ArrayList<FileItem> items = this.items;
		final FileItem selfHeaderItem;
		final int totalCount;
		final int selectedCount;
		{
			int 头引用前累积总数 = 0;
			int 头引用前累积已选数 = 0;
			// 检查修改头引用前
			{
				FileItem headerItem = null;
				for (int i = startPosition; i >= 0; --i) {
					final FileItem item = items.get(i);
					if (item != null) {
						if (item.type == 1) {
							headerItem = item;
							break;
						} else {
							if (applyToAll) {
								item.selected = checked;
							}
							if (item.selected) {
								++头引用前累积总数;
								++头引用前累积已选数;
							} else {
								++头引用前累积总数;
							}
						}
					}
				}
				// Stays null when no header precedes startPosition; the counts are then computed
				// but stored nowhere.
				selfHeaderItem = headerItem;
			}
			// 检查修改头引用后
			{
				// Starts from the backward totals, which already include startPosition, so the
				// group is counted once.
				int selected = 头引用前累积已选数;
				int total = 头引用前累积总数;
				for (int j = startPosition + 1, size = items.size(); j < size; ++j) {
					final FileItem item = items.get(j);
					if (item != null) {
						if (item.type == 1) {
							break;
						} else {
							if (applyToAll) {
								item.selected = checked;
							}
							if (item.selected) {
								++total;
								++selected;
							} else {
								++total;
							}
						}
					}
				}
				totalCount = total;
				selectedCount = selected;
			}
		}
		if (selfHeaderItem != null) {
			selfHeaderItem.selected = (totalCount > 0) && (totalCount == selectedCount);
			selfHeaderItem.selectedCount = (selectedCount > 0) ? selectedCount : 0;
			selfHeaderItem.totalCount = (totalCount > 0) ? totalCount : 0;
		}
		return this;
	}

	/**
	 * Sums the header counts kept by setGroupChecked, so those must be current, then rebinds every
	 * row.
	 */
	public final FileListAdapter updateTotalCount() {
		int count = 0;
		// Adds up the selectedCount of every header that has a positive total and selection.
		for (int i = 0, size = items.size(); i < size; ++i) {
			final FileItem item = items.get(i);
			if ((item != null) && (item.type == 1)) {
				if (item.totalCount > 0) {
					if (item.selectedCount > 0) {
						count += item.selectedCount;
					}
				}
			}
		}
		selectedTotal = count;
		notifyDataSetChanged();
		return this;
	}

	/**
	 * Drops any sort and selection total; items and unsortedItems then share one list, so the next
	 * sort takes its first branch.
	 */
	public final FileListAdapter setItems(final ArrayList<FileItem> items) {
		this.sortComparator = null;
		this.selectedTotal = 0;
		unsortedItems = items;
		this.items = items;
		notifyDataSetChanged();
		return this;
	}

	/**
	 * Stores the comparator and sorts within groups, once when the shown list is the unsorted one,
	 * otherwise each list separately. A null comparator leaves both lists as they were.
	 */
	public final void sort(final Comparator comparator) {
		final ArrayList<FileItem> items = this.items;
		final ArrayList<FileItem> list;
		if (items == unsortedItems) {
			sortComparator = comparator;
			unsortedItems = list = sortWithinGroups(unsortedItems, comparator);
		} else {
			sortComparator = comparator;
			unsortedItems = sortWithinGroups(unsortedItems, comparator);
			list = sortWithinGroups(this.items, comparator);
		}
		this.items = list;
		notifyDataSetChanged();
	}

	/**
	 * Lists only the primary external storage directory.
	 */
	public static ArrayList<File> getStorageRoots() {
		final ArrayList<File> result = new ArrayList<>();
		result.add(Environment.getExternalStorageDirectory());
		return result;
	}
}
