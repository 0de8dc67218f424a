/*
 * Orders FileItem objects by name with the arguments swapped, giving descending order. Null items
 * or null names compare as equal.
 */
package com.selmevan.geolocationmodifierfree.model;

import java.util.Comparator;

// 名称降序比较器
public final class NameDescComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        FileItem item1 = (FileItem)o1;
        FileItem item2 = (FileItem)o2;
        if (item1 == null || item2 == null) {
            return 0;
        }
        if (item1.name == null || item2.name == null) {
            return 0;
        }
        return item2.name.compareTo(item1.name);
    }
}
