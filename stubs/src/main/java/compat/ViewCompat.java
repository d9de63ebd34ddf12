// Stand-in for AndroidX Core's ViewCompat: its per-view map.
package compat;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewCompat() {}
}
