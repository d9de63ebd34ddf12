// Stand-in for AndroidX Core's BundleCompat.getParcelable for API 34+.
package androidx.core.os;

import android.os.Bundle;

public final class BundleCompat {
    private BundleCompat() {}

    public static Object getParcelable(Bundle bundle, String key, Class clazz) {
        return bundle.getParcelable(key, clazz);
    }
}
