/*
 * Orders FileItem objects by the extension that SystemUtils.getFileExtension returns, then by full
 * name. Null items or null names compare as equal.
 */
package com.selmevan.geolocationmodifierfree.model;

import com.selmevan.geolocationmodifierfree.helper.SystemUtils;

import java.util.Comparator;

// 按扩展名升序比较，扩展名相同时按名称升序比较
public final class PinyinAscComparator implements Comparator {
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
        String suffix1 = SystemUtils.getFileExtension(item1.name);
        String suffix2 = SystemUtils.getFileExtension(item2.name);
        // A null extension counts as empty, and the empty string compares below any other, so such
        // names come before all others.
        suffix1 = suffix1 == null ? "" : suffix1;
        suffix2 = suffix2 == null ? "" : suffix2;
        int sufCompare = suffix1.compareTo(suffix2);
        if (sufCompare != 0) {
            return sufCompare;
        } else {
            // Same extension, for example "a.txt" and "b.txt": the full names decide.
            return item1.name.compareTo(item2.name);
        }
    }
}
