/*
 * Shows a toast for a finished download only when its id was put into activity.pendingUrls by
 * DownloadStarter.
 */
package app.scan;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.R;

/** Download-complete receiver: a toast for each download that this activity queued. */
public final class DownloadCompleteReceiver extends BroadcastReceiver {

    public final int code;
    public final MainActivity activity;

    public DownloadCompleteReceiver(int code, MainActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // remove both tests for the id and forgets it, so a repeated broadcast for the same
        // download shows nothing, and downloads queued elsewhere get no toast.
        if (activity.pendingUrls.remove(id)) {
            Toast.makeText(activity, R.string.download_complete, Toast.LENGTH_SHORT).show();
        }
    }
}
