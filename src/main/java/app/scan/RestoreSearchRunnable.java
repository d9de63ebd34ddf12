package app.scan;

import za.co.zenrivia.app.ScanActivity;

/** Posted after a restore: runs the scanner's search again. */
public final class RestoreSearchRunnable implements Runnable {

    public final int code;
    public final ScanActivity activity;

    public RestoreSearchRunnable(int code, ScanActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runSearch();
    }
}
