/*
 * Runs off the main thread to turn a picked or captured image URI into something the scan screen
 * can use, then posts the outcome back through the activity's main handler. Mode 0 decodes the
 * image and hands it to ResultPostTask for text recognition. Any other mode copies the content
 * into a cache file and posts a ScanResultRunnable with a FileProvider URI for that copy. Decode
 * errors and copy exceptions are swallowed, so the main thread still gets a result, with null
 * standing for failure.
 */
package app.scan;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import za.co.zenrivia.app.ScanActivity;

public final class PhotoCopyTask implements Runnable {

    public final ScanActivity activity;
    public final Uri uri;
    /**
     * Passed through unchanged with the result; ResultPostTask compares it against photoVersion to
     * drop images for an earlier photo.
     */
    public final int generation;
    public final int mode;

    public PhotoCopyTask(ScanActivity activity, Uri uri, int generation, int mode) {
        this.activity = activity;
        this.uri = uri;
        this.generation = generation;
        this.mode = mode;
    }

    public void run() {
        switch (mode) {
            case 0: {
                Object image = null;
                try {
                    image = activity.decodeScaledImage(uri);
                } catch (Throwable ignored) {
                }
                activity.mainHandler.post(new ResultPostTask(generation, 0, activity, image));
                break; // case 0
            }
            default: {
                Uri stable = null;
                try {
                    File dir = new File(activity.getCacheDir(), "camera");
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                    // A unique temp name keeps earlier copies in the same folder from being
                    // overwritten.
                    File out = File.createTempFile("plate_", ".jpg", dir);
                    boolean copied = false;
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream os = new FileOutputStream(out)) {
                        // A null stream leaves copied false, so no URI is shared and null is
                        // posted as the stable URI.
                        if (in != null) {
                            byte[] b = new byte[32768];
                            int n;
                            while ((n = in.read(b)) > 0) {
                                os.write(b, 0, n);
                            }
                            copied = true;
                        }
                    }
                    // The copy is only shared once both streams closed cleanly.
                    if (copied) {
                        stable = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", out);
                    }
                } catch (Exception ignored) {
                }
                activity.mainHandler.post(new ScanResultRunnable(activity, generation, stable, uri));
                break; // default
            }
        }
    }
}
