// Stand-in for Material's NavigationBarMenuView: one item view per menu item, and the badges by item id.
package com.google.android.material.navigation;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.LinearLayout;

public final class NavigationBarMenuView extends LinearLayout {
    public NavigationBarItemView[] buttons;
    public final SparseArray badgeDrawables = new SparseArray();

    public NavigationBarMenuView(Context context, Menu menu) {
        super(context);
        buttons = new NavigationBarItemView[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            buttons[i] = new NavigationBarItemView(context, menu.getItem(i));
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
