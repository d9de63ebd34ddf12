/*
 * Starts the scan of a prepared photo, but only while the activity is alive and requestId still
 * equals its photoVersion, so a superseded photo is ignored.
 */
package app.scan;

import android.net.Uri;

import za.co.zenrivia.app.ScanActivity;

public final class ScanResultRunnable implements Runnable {

    public final ScanActivity activity;
    public final int requestId;
    public final Uri localUri;
    public final Uri preparingUri;

    public ScanResultRunnable(ScanActivity activity, int requestId, Uri localUri, Uri preparingUri) {
        this.activity = activity;
        this.requestId = requestId;
        this.localUri = localUri;
        this.preparingUri = preparingUri;
    }

    @Override
    public final void run() {
        ScanActivity activity = this.activity;
        if (!activity.isDestroyedOrFinishing() && this.requestId == activity.photoVersion) {
            Uri uri = this.localUri;
            // preparingUri is used only when localUri is null, and the chosen URI is stored as
            // photoUri before scanning.
            if (uri == null) {
                uri = this.preparingUri;
            }
            activity.photoUri = uri;
            activity.startScan(uri);
        }
    }
}
