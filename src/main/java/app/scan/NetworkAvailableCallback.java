/*
 * Retries failed tab loads when a network becomes available.
 */
package app.scan;

import android.net.ConnectivityManager;
import android.net.Network;

import za.co.zenrivia.app.MainActivity;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {

    public final MainActivity activity;

    public NetworkAvailableCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The tab work is posted to activity.handler instead of running on the callback's thread;
     * BackgroundTask treats code 3 as its tab-reset branch. This can fire once for each network that
     * appears.
     */
    @Override
    public void onAvailable(Network network) {
        // network became available - retry failed tabs automatically
        activity.handler.post(new BackgroundTask(activity, 3));
    }

}
