package app.scan;

import navigation.MainNavCallback;

import za.co.zenrivia.app.MainActivity;

/**
 * A tab's pull-to-refresh listener: a pull reloads the tab.
 */
public final class MainNavListener implements MainNavCallback {

    public final MainActivity activity;
    public final Tab handler;

    public MainNavListener(MainActivity activity, Tab handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onRefresh() {
        activity.reloadTab(handler);
    }
}
