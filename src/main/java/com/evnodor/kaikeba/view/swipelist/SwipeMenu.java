/*
 * Holds, in the order added, the items a SwipeMenuCreator puts into one row's menu;
 * SwipeMenuListView makes one button from each.
 */
package com.evnodor.kaikeba.view.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
