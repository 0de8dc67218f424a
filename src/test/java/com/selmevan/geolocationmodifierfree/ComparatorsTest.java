/*
 * Pins the orders produced by the FileItem comparators and by SortableItem.compareTo. item puts
 * the same key into both lastModified and length, so one fixture serves the size and the date
 * comparators alike. sorted sorts a copy of the items with the raw comparator and joins the names
 * with single spaces.
 */
package com.selmevan.geolocationmodifierfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevan.geolocationmodifierfree.model.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {
	private static FileItem item(String name, long key) {
		return new FileItem(2, "/d", name, key, key, 0, 0, null, null, null, null, null, null, null);
	}

	@SuppressWarnings("unchecked")
	private static String sorted(Comparator c, FileItem... items) {
		List<FileItem> list = new ArrayList<>(Arrays.asList(items));
		list.sort(c);
		StringBuilder s = new StringBuilder();
		for (FileItem f : list) s.append(f.name).append(' ');
		return s.toString().trim();
	}

	@Test
	public void equalSizeOrDateFallsBackToAscendingName() {
		// The keys are b=1, a=1, c=0, d=2. Ascending gives c, then the tie a before b, then d.
		// Descending reverses the keys but still breaks the tie a before b.
		FileItem[] items = {item("b", 1), item("a", 1), item("c", 0), item("d", 2)};
		assertEquals("c a b d", sorted(new ScoreAscComparator(), items));
		assertEquals("d a b c", sorted(new ScoreDescComparator(), items));
		assertEquals("c a b d", sorted(new IndexAscComparator(), items));
		assertEquals("d a b c", sorted(new IndexDescComparator(), items));
	}

	@Test
	public void typeOrdersByExtensionThenAscendingName() {
		FileItem[] items = {item("b.jpg", 0), item("a.png", 0), item("c", 0), item("a.jpg", 0),
				item(".d", 0), item("e.", 0)};
		// Names with no usable extension (.d, c, e.) form one group ordered by name, then .jpg
		// comes before .png. Descending reverses only the extension order: png, jpg, then the
		// no-extension group, with names still ascending inside each group.
		assertEquals(".d c e. a.jpg b.jpg a.png", sorted(new PinyinAscComparator(), items));
		assertEquals("a.png a.jpg b.jpg .d c e.", sorted(new PinyinDescComparator(), items));
	}

	@Test
	public void sortableItemsOrderByNameBeforeTitle() {
		// The name decides before the title. When names are equal, a null title sorts before a
		// present one.
		assertTrue(new SortableItem(0, "b", null).compareTo(new SortableItem(0, "a", "x")) > 0);
		assertTrue(new SortableItem(0, "a", "y").compareTo(new SortableItem(0, "b", null)) < 0);
		assertTrue(new SortableItem(0, "a", null).compareTo(new SortableItem(0, "a", "x")) < 0);
	}
}
