// Stand-in for AndroidX ExifInterface's attribute: one tag, read as a number.
package t0;

import android.media.ExifInterface;

public final class c_2 {

    public final String tag;

    public c_2(String tag) {
        this.tag = tag;
    }

    public int e(ExifInterface exif) {
        String value = exif.getAttribute(tag);
        if (value == null) {
            throw new NumberFormatException("no value for " + tag);
        }
        return Integer.parseInt(value.trim());
    }
}
