// Stand-in for AndroidX Core's WindowCompat.setDecorFitsSystemWindows.
package r2;

import android.view.Window;

public final class b6 {
    private b6() {}

    public static void a(Window window, boolean fitsSystemWindows) {
        window.setDecorFitsSystemWindows(fitsSystemWindows);
    }
}
