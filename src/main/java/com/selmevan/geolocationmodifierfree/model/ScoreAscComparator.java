package com.selmevan.geolocationmodifierfree.model;

import java.util.Comparator;

// 评分升序比较器
public final class ScoreAscComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        FileItem item1 = (FileItem)o1;
        FileItem item2 = (FileItem)o2;
        if (item1 == null || item2 == null) {
            return 0;
        }
        // Smaller files sort first. Equal sizes fall back to ascending name.
        if (item1.length > item2.length) {
            return 1;
        } else if (item1.length < item2.length) {
            return -1;
        }
        // Items with the same size and a null name compare as equal.
        if (item1.name == null || item2.name == null) {
            return 0;
        }
        return item1.name.compareTo(item2.name);
    }
}
