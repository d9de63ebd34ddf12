// Stand-in for AndroidX Core's insets controller for API 30+: the platform WindowInsetsController.
package g0;

import android.view.Window;
import android.view.WindowInsetsController;

public final class w1_2 extends r2.d6 {
    public final WindowInsetsController controller;
    public final p4.b_2 keyboard;
    public Window b_3;

    public w1_2(WindowInsetsController controller, p4.b_2 keyboard) {
        this.controller = controller;
        this.keyboard = keyboard;
    }

    @Override
    public void c(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }

    @Override
    public void b(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
