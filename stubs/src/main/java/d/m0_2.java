// Stand-in for AppCompat's toolbar action bar: hands the toolbar to the platform as the action bar.
package d;

import android.app.Activity;
import android.view.Window;
import android.widget.Toolbar;

public final class m0_2 extends r2.b0 {
    public final Toolbar toolbar;
    public final Activity activity;
    public final Window.Callback c;

    public m0_2(Toolbar toolbar, CharSequence title, WindowCallback callback) {
        this.toolbar = toolbar;
        toolbar.setTitle(title);
        activity = (Activity) callback.a;
        activity.setActionBar(toolbar);
        this.c = activity.getWindow().getCallback();
    }

    @Override
    public void h() {
        toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public void m() {
        activity.getActionBar().setDisplayShowTitleEnabled(false);
    }
}
