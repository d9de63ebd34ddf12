// Stand-in for AndroidX Core's BundleCompat.getParcelable for API 34+.
package c0;

import android.os.Bundle;

public final class a_2 {
    private a_2() {}

    public static Object a(Bundle bundle, String key, Class clazz) {
        return bundle.getParcelable(key, clazz);
    }
}
