package com.selmevan.geolocationmodifierfree.model;

import java.util.Comparator;

// 评分降序比较器
public final class ScoreDescComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        FileItem item1 = (FileItem)o1;
        FileItem item2 = (FileItem)o2;
        if (item1 == null || item2 == null) {
            return 0;
        }
        // Larger files sort first. Equal sizes still fall back to ascending name, not
        // descending.
        if (item1.length > item2.length) {
            return -1;
        } else if (item1.length < item2.length) {
            return 1;
        }
        if (item1.name == null || item2.name == null) {
            return 0;
        }
        return item1.name.compareTo(item2.name);
    }
}
