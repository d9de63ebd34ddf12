package app.scan;

import navigation.MainNavCallback;

import za.co.zenrivia.app.MainActivity;

/**
 * Keeps the activity and result holder for use as a MainNavCallback.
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
