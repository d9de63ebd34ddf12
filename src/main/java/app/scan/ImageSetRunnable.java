/*
 * Sets a loaded bitmap on an ImageView when run, but only if the scan activity is not destroyed or
 * finishing.
 */
package app.scan;

import android.graphics.Bitmap;
import android.widget.ImageView;

import za.co.zenrivia.app.ScanActivity;

public final class ImageSetRunnable implements Runnable {

    public final ScanActivity activity;
    public final String expectedUrl;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageSetRunnable(ScanActivity activity, String expectedUrl, ImageView imageView, Bitmap bitmap) {
        this.activity = activity;
        this.expectedUrl = expectedUrl;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ScanActivity activity = this.activity;
        if (!activity.isDestroyedOrFinishing()) {
            ImageView imageView = this.imageView;
            Object tag = imageView.getTag();
            // The view may have been given another URL tag since loading began, and this check
            // stops a stale bitmap from replacing the newer image.
            if (this.expectedUrl.equals(tag)) {
                imageView.setImageBitmap(this.bitmap);
            }
        }
    }
}
