package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the icon pager adapter of the indicator fork the app was built with (the served
 * library 2.4.1 has no such type): a pager adapter that gives each page an icon.
 */
public interface a_2 {
    /** The page's icon resource id, 0 for none. */
    int a(int index);

    /** The page's icon for its selected or unselected state, null for none. */
    Drawable a(int index, boolean selected);
}
