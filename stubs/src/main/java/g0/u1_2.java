// Stand-in for AndroidX Core's insets controller for API 26-29: adds light navigation bars.
package g0;

import android.view.View;
import android.view.Window;

public final class u1_2 extends t1_2 {
    public u1_2(Window window, p4.b_2 keyboard) {
        super(window, keyboard);
    }

    @Override
    public void b(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
