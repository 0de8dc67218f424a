/*
 * Tests sorting and group selection on the shared FileListAdapter using hand-built lists.
 * getInstance returns one adapter for the whole run, so reset clears its items before every test.
 * header and photo build type 1 and type 2 rows. shown prints headers by directory and photos by
 * name, so an order can be compared as one string.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.*;

import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;
import com.selmevan.geolocationmodifierfree.model.FileItem;
import com.selmevan.geolocationmodifierfree.model.NameAscComparator;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
	private final FileListAdapter adapter = FileListAdapter.getInstance();

	@Before
	public void reset() {
		adapter.setItems(null);
	}

	private static FileItem header(String dir) {
		return new FileItem(1, dir, null, 0, 0, 0, 0, null, null, null, null, null, null, null);
	}

	private static FileItem photo(String name, boolean selected) {
		FileItem f = new FileItem(2, "/d", name, 0, 0, 0, 0, null, null, null, null, null, null, null);
		f.selected = selected;
		return f;
	}

	private String shown() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			FileItem f = adapter.getItem(i);
			s.append(f.type == 1 ? f.directory : f.name).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void sortOrdersRowsWithinEachGroupAndKeepsHeaders() {
		adapter.setItems(new ArrayList<>(Arrays.asList(photo("q", false), photo("p", false),
				header("/A"), photo("c", false), photo("a", false), photo("b", false),
				header("/B"), header("/C"), photo("z", false), photo("y", false))));
		// The comparator applies within each header's group, and the groups keep their order. /B
		// and /C stay next to each other because /B has no photos.
		adapter.sort(new NameAscComparator());
		// rows before the first header are dropped, as the rule documents
		assertEquals("/A a b c /B /C y z", shown());
		// An empty list sorts without error and stays empty.
		adapter.setItems(new ArrayList<FileItem>());
		adapter.sort(new NameAscComparator());
		assertEquals(0, adapter.getItemCount());
	}

	private static void assertGroup(FileItem header, boolean checked, int selected, int total) {
		assertEquals(checked, header.selected);
		assertEquals(selected, header.selectedCount);
		assertEquals(total, header.totalCount);
	}

	@Test
	public void groupCheckCountsAndTotals() {
		FileItem a = header("/A"), b = header("/B"), c = header("/C");
		ArrayList<FileItem> items = new ArrayList<>(Arrays.asList(a, photo("1", true), photo("2", false),
				photo("3", true), b, photo("4", false), c));
		adapter.setItems(items);
		// setGroupChecked returns the adapter, so calls chain. With false as its second argument
		// it only recounts the group that contains the given position, whether that position is a
		// header or a photo. Position 2 is a photo of /A, 4 is /B's header, and 6 is /C's header.
		adapter.setGroupChecked(2, false, false).setGroupChecked(4, false, false).setGroupChecked(6, true, true);
		// Group /A counts 2 of 3 selected and stays unchecked. Empty group /C stays unchecked even
		// when asked to check all its photos.
		assertGroup(a, false, 2, 3);
		assertFalse(items.get(2).selected);
		assertGroup(b, false, 0, 1);
		assertGroup(c, false, 0, 0);
		assertTrue(adapter.updateTotalCount().selectedTotal > 0);

		// Position 3 lies in /A, so checking there selects all three of /A's photos and leaves /B
		// untouched.
		adapter.setGroupChecked(3, true, true);
		assertGroup(a, true, 3, 3);
		assertTrue(items.get(1).selected && items.get(2).selected);
		assertFalse(items.get(5).selected);
		assertGroup(b, false, 0, 1);

		// Unchecking from the header clears the whole group. /A falls to 0 of 3, and the total
		// selected count falls to 0.
		adapter.setGroupChecked(0, true, false);
		assertGroup(a, false, 0, 3);
		assertFalse(items.get(1).selected || items.get(3).selected);
		assertEquals(0, adapter.updateTotalCount().selectedTotal);

		adapter.setGroupChecked(5, true, true);
		assertGroup(b, true, 1, 1);
		assertGroup(a, false, 0, 3);
		assertEquals(1, adapter.updateTotalCount().selectedTotal);
		adapter.setGroupChecked(0, true, true); // selections in two groups add up
		// /B contributes 1 and a fully checked /A contributes 3, so 1 + 3 = 4.
		assertEquals(4, adapter.updateTotalCount().selectedTotal);
	}
}
