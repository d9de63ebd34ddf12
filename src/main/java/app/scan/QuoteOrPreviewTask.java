package app.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.InputStream;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.ScanActivity;

/**
 * Code 1 stores a discovered quote page on the main thread. Code 2 decodes a preview of a photo off
 * the main thread and posts it into the scanner's photo view.
 */
public final class QuoteOrPreviewTask implements Runnable {

    public final Object target;
    public final int code;
    public final Object arg;

    public QuoteOrPreviewTask(Object target, int code, Object arg) {
        this.target = target;
        this.code = code;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (code == 1) {
            MainActivity act = (MainActivity) target;
            act.quoteUrl = (String) arg;
            act.prefs.edit().putString("quoteUrl", act.quoteUrl).apply();
            return;
        }
        ScanActivity act = (ScanActivity) target;
        Uri uri = (Uri) arg;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = act.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // The preview needs at most about 1024 px on its longer side.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= 1024) opts.inSampleSize *= 2;
            Bitmap decoded;
            try (InputStream in = act.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, opts);
            }
            if (decoded == null) return;
            int rotation = act.readExifRotation(uri);
            Bitmap preview = decoded;
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                preview = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
            Bitmap shown = preview;
            act.mainHandler.post(() -> {
                if (!act.isDestroyedOrFinishing()) act.photoView.setImageBitmap(shown);
            });
        } catch (Exception ignored) {
            // An unreadable photo leaves the preview as it was.
        }
    }
}
