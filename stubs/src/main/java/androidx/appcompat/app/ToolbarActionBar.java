// Stand-in for AppCompat's toolbar action bar: hands the toolbar to the platform as the action bar.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Window;
import android.widget.Toolbar;

public final class ToolbarActionBar extends ActionBar {
    public final Toolbar toolbar;
    public final Activity activity;
    public final Window.Callback mWindowCallback;

    public ToolbarActionBar(Toolbar toolbar, CharSequence title, AppCompatDelegateImpl.AppCompatWindowCallback callback) {
        this.toolbar = toolbar;
        toolbar.setTitle(title);
        activity = (Activity) callback.mHost;
        // Installs the toolbar as the platform action bar; AppCompat drives it through its own
        // wrapper.
        activity.setActionBar(toolbar);
        this.mWindowCallback = activity.getWindow().getCallback();
    }

    @Override
    public void onDestroy() {
        toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean enabled) {
        activity.getActionBar().setDisplayShowTitleEnabled(enabled);
    }
}
