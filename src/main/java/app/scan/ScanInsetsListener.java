package app.scan;

import android.view.View;

import g0.q1_2;
import g0.s1;

/**
 * The scanner's insets: the toolbar keeps its own top padding plus the status bar and cutout, the
 * root view's sides and bottom take the system bars (the keyboard's height at the bottom when it
 * shows).
 */
public final class ScanInsetsListener implements g0.o_2 {

    public final View toolbar;
    public final int initialTop;

    public ScanInsetsListener(View toolbar) {
        this.toolbar = toolbar;
        this.initialTop = toolbar.getPaddingTop();
    }

    @Override
    public s1 q(View view, s1 insets) {
        q1_2 core = insets.a;
        y.c_2 bars = core.f(7); // system bars
        toolbar.setPadding(toolbar.getPaddingLeft(), initialTop + core.f(129).b, // status bar and cutout
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        int bottom = core.o(8) ? core.f(8).d : bars.d;
        view.setPadding(bars.a, 0, bars.c, bottom);
        return insets;
    }
}
