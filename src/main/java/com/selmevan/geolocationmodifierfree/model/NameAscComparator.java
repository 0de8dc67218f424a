/*
 * Orders FileItem objects by name using String.compareTo, which is case-sensitive. Null items or
 * null names compare as equal.
 */
package com.selmevan.geolocationmodifierfree.model;

import java.util.Comparator;

// 名称升序比较器
public final class NameAscComparator implements Comparator {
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
        return item1.name.compareTo(item2.name);
    }
}
