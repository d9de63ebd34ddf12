package androidx.activity;

import za.co.zenrivia.app.ScanActivity;

/** Posted after a restore: runs the scanner's search again. */
public final class d_2 implements Runnable {

    public final int code;
    public final ScanActivity activity;

    public d_2(int code, ScanActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runSearch();
    }
}
