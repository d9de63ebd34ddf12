/*
 * Fetches the image at url, decodes it into a Bitmap, stores it in activity.thumbnailCache under
 * url, then posts an ImageSetRunnable to activity.mainHandler so the ImageView is set from that
 * handler. A non-200 status, an undecodable body or any exception ends the run with nothing cached
 * or posted.
 */
package app.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.scan.ImageSetRunnable;

import za.co.zenrivia.app.ScanActivity;

/** Downloads a result row's thumbnail off the main thread; a failure leaves the row without one. */
public final class ThumbnailDownloadTask implements Runnable {

    public final ScanActivity activity;
    public final String url;
    public final ImageView imageView;
    public final int code;

    public ThumbnailDownloadTask(ScanActivity activity, String url, ImageView imageView, int code) {
        this.activity = activity;
        this.url = url;
        this.imageView = imageView;
        this.code = code;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may wait up to 15 s and each read up to 20 s; a timeout throws and is
            // swallowed by the catch below.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(20_000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) return;
            activity.thumbnailCache.put(url, bitmap);
            activity.mainHandler.post(new ImageSetRunnable(activity, url, imageView, bitmap));
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit, including both early returns.
            if (connection != null) connection.disconnect();
        }
    }
}
