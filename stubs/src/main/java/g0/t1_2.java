// Stand-in for AndroidX Core's insets controller before API 26: system UI flags on the decor view.
package g0;

import android.view.View;
import android.view.Window;

public class t1_2 extends r2.d6 {
    public final Window window;
    public final p4.b_2 keyboard;

    public t1_2(Window window, p4.b_2 keyboard) {
        this.window = window;
        this.keyboard = keyboard;
    }

    public final void flag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    @Override
    public void c(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void b(boolean light) {
        // Light navigation bars need API 26.
    }
}
