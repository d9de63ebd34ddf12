/*
 * Connects one Tab's SwipeRefreshLayout pull to MainActivity.reloadTab; both references are fixed
 * at construction.
 */
package app.scan;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import za.co.zenrivia.app.MainActivity;

/**
 * A tab's pull-to-refresh listener: a pull reloads the tab.
 */
public final class TabRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;
    public final Tab handler;

    public TabRefreshListener(MainActivity activity, Tab handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onRefresh() {
        // Each pull reloads only the Tab given at construction, not the selected one.
        activity.reloadTab(handler);
    }
}
