// Stand-in for AndroidX ExifInterface: hands on to the platform's android.media.ExifInterface.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public final class ExifInterface {

    // The platform reader already knows the byte order, so it is what values are decoded with.
    public final android.media.ExifInterface platformExif;

    public ExifInterface(InputStream stream) throws IOException {
        this.platformExif = new android.media.ExifInterface(stream);
    }

    public ExifAttribute getExifAttribute(String tag) {
        return platformExif.getAttribute(tag) == null ? null : new ExifAttribute(tag);
    }

    /** One tag, read as a number. */
    public static final class ExifAttribute {
        public final String tag;

        public ExifAttribute(String tag) {
            this.tag = tag;
        }

        public int getIntValue(android.media.ExifInterface exif) {
            String value = exif.getAttribute(tag);
            if (value == null) {
                throw new NumberFormatException("no value for " + tag);
            }
            return Integer.parseInt(value.trim());
        }
    }
}
