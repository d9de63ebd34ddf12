// Stand-in for AppCompat's window-decor action bar: wraps the platform action bar.
package d;

import android.app.ActionBar;

public final class r0_2 extends r2.b0 {
    public final ActionBar bar;

    public r0_2(ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void h() {
        bar.hide();
    }

    @Override
    public void m() {
        bar.setDisplayShowTitleEnabled(false);
    }
}
