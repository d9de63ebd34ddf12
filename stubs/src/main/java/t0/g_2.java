// Stand-in for AndroidX ExifInterface: hands on to the platform's android.media.ExifInterface.
package t0;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class g_2 {

    // The platform reader already knows the byte order, so it is what values are decoded with.
    public final ExifInterface f;

    public g_2(InputStream stream) throws IOException {
        this.f = new ExifInterface(stream);
    }

    public c_2 c(String tag) {
        return f.getAttribute(tag) == null ? null : new c_2(tag);
    }
}
