/*
 * Comparator over FileItem objects by lastModified in reverse, with name as the tiebreak.
 * Arguments are cast unchecked, so non-FileItem objects throw. Null items, or equal times with a
 * null name, compare as equal.
 */
package com.selmevan.geolocationmodifierfree.model;

import java.util.Comparator;

// 序号降序比较器
public final class IndexDescComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        FileItem item1 = (FileItem)o1;
        FileItem item2 = (FileItem)o2;
        if (item1 == null || item2 == null) {
            return 0;
        }
        // Newer files sort first. Equal times still fall back to ascending name.
        if (item1.lastModified > item2.lastModified) {
            return -1;
        } else if (item1.lastModified < item2.lastModified) {
            return 1;
        }
        if (item1.name == null || item2.name == null) {
            return 0;
        }
        // Code-unit order of the names, so uppercase sorts before lowercase.
        return item1.name.compareTo(item2.name);
    }
}
