// Stand-in for ML Kit's input image: the picture kept as a file the recogniser can read.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class InputImage {

    public final File file;

    private InputImage(File file) {
        this.file = file;
    }

    // The turned picture is written as a PNG to the temp folder (the app's cache on a device).
    public InputImage(Bitmap bitmap, int rotationDegrees) throws IOException {
        if (rotationDegrees != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        }
        file = File.createTempFile("scan_", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write the image");
            }
        }
    }

    // The photo's bytes are copied as they are; only a turned photo (Exif) is decoded and redrawn.
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        File copy = File.createTempFile("scan_", ".img", context.getCacheDir());
        copy.deleteOnExit();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            in.transferTo(out);
        }
        // tesseract would read any non-image file as a list of image paths, so only images pass.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            copy.delete();
            throw new IOException("not an image: " + uri);
        }
        int o = new ExifInterface(copy.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int rotation = o == 3 || o == 4 ? 180 : o == 6 || o == 7 ? 90 : o == 5 || o == 8 ? 270 : 0;
        if (rotation == 0) {
            return new InputImage(copy);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
        copy.delete();
        if (bitmap == null) {
            throw new IOException("cannot read the photo");
        }
        return new InputImage(bitmap, rotation);
    }

    public static void logCreation(int source, long startMs, int height, int width, int bytes, int rotation) {
        Log.d("InputImage", "input " + source + ": " + width + "x" + height + ", " + bytes + " bytes, rotation "
                + rotation + ", ready after " + (SystemClock.elapsedRealtime() - startMs) + " ms");
    }
}
