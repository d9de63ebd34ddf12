// Stand-in for AndroidX Core's WindowInsetsCompat: wraps the platform insets.
package g0;

import android.view.WindowInsets;

public final class s1 {
    public final q1_2 a;

    public s1(WindowInsets insets) {
        this.a = new q1_2(insets);
    }
}
