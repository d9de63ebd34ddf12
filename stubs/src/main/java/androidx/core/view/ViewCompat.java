// Stand-in for AndroidX Core's ViewCompat: the insets listener call.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {}

    /** Hands the listener to the platform view. */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).mImpl.insets);
    }
}
