// Stand-in for AndroidX Core's WindowCompat.setDecorFitsSystemWindows.
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {}

    public static void setDecorFitsSystemWindows(Window window, boolean fitsSystemWindows) {
        // Calls the API 30 method at every API level, unlike AndroidX, which sets decor view flags
        // below API 30.
        window.setDecorFitsSystemWindows(fitsSystemWindows);
    }
}
