package app.scan;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import java.util.concurrent.RejectedExecutionException;

import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

/**
 * Activity-result callback for a picked photo (role 0) and for the
 * outcome of a camera capture (any other role).
 */
public final class ScanResultHandler implements ActivityResultCallback {
    public final ScanActivity activity;
    public final int requestCode;

    /**
     * Captures the owning activity and which callback role this adapter serves.
     *
     * @param requestCode the callback role encoded as an integer case value
     * @param activity    the owning scan activity receiving the result
     */
    public ScanResultHandler(ScanActivity activity, int requestCode) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    /**
     * Starts reading a picked photo, or scans the captured photo if the capture succeeded.
     *
     * @param data the result forwarded by the framework callback
     */
    @Override
    public void onActivityResult(Object data) {
        // Role 0 receives the picked Uri; every other role receives a Boolean capture result.
        switch (requestCode) {
            default -> {
                // A null or false result leaves the scan unstarted.
                boolean granted = Boolean.TRUE.equals((Boolean) data);
                if (granted) {
                    Uri capturedUri = activity.pendingCameraUri;
                    if (capturedUri != null) {
                        activity.photoUri = capturedUri;
                        activity.startScan(capturedUri);
                    }
                }
                // Cleared even on cancel, so a later result cannot reuse an old capture uri.
                activity.pendingCameraUri = null;
            }

            case 0 -> {
                Uri selectedUri = (Uri) data;
                if (selectedUri != null) {
                    // Earlier results are cleared before the new photo is read.
                    activity.resultsLayout.removeAllViews();
                    activity.resultLabel.setVisibility(View.GONE);

                    activity.showBusy(activity.getString(R.string.scan_reading));

                    // Each pick takes a version higher than any earlier pick and passes it to the
                    // copy task.
                    int version = ++activity.photoVersion;
                    // Ignored if the executor has already been shut down.
                    try {
                        activity.decodeExecutor
                            .execute(
                                    new PhotoCopyTask(
                                        activity,
                                        selectedUri,
                                        version,
                                        1));
                    } catch (RejectedExecutionException ignored) {
                    }
                }
            }


        }

    }
}
