// Stand-in for AndroidX Core's WindowInsetsCompat implementation: reads the platform insets by type mask.
package g0;

import android.view.WindowInsets;

public final class q1_2 {
    public final WindowInsets insets;

    public q1_2(WindowInsets insets) {
        this.insets = insets;
    }

    public y.c_2 f(int typeMask) {
        return new y.c_2(insets.getInsets(typeMask));
    }

    public boolean o(int typeMask) {
        return insets.isVisible(typeMask);
    }
}
