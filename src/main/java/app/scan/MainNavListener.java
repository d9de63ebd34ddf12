package app.scan;

import navigation.MainNavCallback;

import za.co.zenrivia.app.MainActivity;

/**
 * Keeps the activity and result holder for use as a MainNavCallback.
 */
public final class MainNavListener implements MainNavCallback {

    public final MainActivity activity;
    public final ScanResultHolder handler;

    public MainNavListener(MainActivity activity, ScanResultHolder handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
