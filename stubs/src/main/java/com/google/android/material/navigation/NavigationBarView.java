// Stand-in for Material's NavigationBarView: its item selected and reselected listeners.
package com.google.android.material.navigation;

import android.view.MenuItem;

public final class NavigationBarView {
    private NavigationBarView() {}

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public interface OnItemReselectedListener {
        void onNavigationItemReselected(MenuItem item);
    }
}
