package com.selmevan.geolocationmodifierfree.model;

public class SortableItem implements Comparable {
    public int code = 0;
    public boolean checked = false;
    public String name = "";
    public String title = "";
    
    public SortableItem(int code, String name, String title) {
        this.code = code;
        this.name = name;
        this.title = title;
    }
    
    /**
     * Orders by name, then title. A null argument sorts before this item, and a null name or title
     * sorts before a non-null one.
     */
    public int compareTo(Object o) {
        SortableItem item = (SortableItem)o;
        if (item == null) {
            return 1;
        }
        if (name == null) {
            if (item.name == null) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (item.name == null) {
                return 1;
            }
        }
        // Different names decide the order before any title is looked at.
        int result = name.compareTo(item.name);
        if (result != 0) {
            return result;
        }
        if (title == null) {
            if (item.title == null) {
                // Two null titles count as equal here, so a tie on name is not broken any further.
                return 0;
            } else {
                return -1;
            }
        } else {
            if (item.title == null) {
                return 1;
            }
        }
        // The names are equal and both titles are non-null from this point, so compareTo cannot
        // throw.
        return title.compareTo(item.title);
    }
}
