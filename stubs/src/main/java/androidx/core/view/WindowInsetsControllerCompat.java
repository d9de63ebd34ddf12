// Stand-in for AndroidX Core's WindowInsetsControllerCompat: its implementations for light system bars.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    private WindowInsetsControllerCompat() {}

    public abstract static class Impl {
        /** Light (dark-icon) status bars. */
        public abstract void setAppearanceLightStatusBars(boolean light);

        /** Light (dark-icon) navigation bars. */
        public abstract void setAppearanceLightNavigationBars(boolean light);
    }

    /** Before API 26: system UI flags on the decor view. */
    public static class Impl20 extends Impl {
        public final Window mWindow;
        public final SoftwareKeyboardControllerCompat mSoftwareKeyboardControllerCompat;

        public Impl20(Window window, SoftwareKeyboardControllerCompat keyboard) {
            this.mWindow = window;
            this.mSoftwareKeyboardControllerCompat = keyboard;
        }

        public final void setSystemUiFlag(int flag, boolean on) {
            View decor = mWindow.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            // AndroidX sets this flag only from API 23, and when light also clears translucent
            // status and adds drawn bar backgrounds; here only the flag changes.
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            // Light navigation bars need API 26.
        }
    }

    /** API 26-29: adds light navigation bars. */
    public static final class Impl26 extends Impl20 {
        public Impl26(Window window, SoftwareKeyboardControllerCompat keyboard) {
            super(window, keyboard);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            // AndroidX also clears translucent navigation and adds drawn bar backgrounds when
            // light; here only the flag changes.
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    /** API 30+: the platform WindowInsetsController. */
    public static final class Impl30 extends Impl {
        public final WindowInsetsController mInsetsController;
        public final SoftwareKeyboardControllerCompat mSoftwareKeyboardControllerCompat;
        public Window mWindow;

        public Impl30(WindowInsetsController controller, SoftwareKeyboardControllerCompat keyboard) {
            this.mInsetsController = controller;
            this.mSoftwareKeyboardControllerCompat = keyboard;
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
            mInsetsController.setSystemBarsAppearance(light ? flag : 0, flag);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            mInsetsController.setSystemBarsAppearance(light ? flag : 0, flag);
        }
    }
}
