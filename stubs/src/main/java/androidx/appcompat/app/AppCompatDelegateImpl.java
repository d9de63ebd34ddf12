// Stand-in for AppCompat's delegate: owns the host's support action bar and window features.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Dialog;

public final class AppCompatDelegateImpl {
    public final Object mHost;
    public ActionBar mActionBar;
    public Object mMenuInflater;
    public AppCompatWindowCallback mAppCompatWindowCallback;
    public CharSequence mTitle;

    public AppCompatDelegateImpl(Object host) {
        this.mHost = host;
    }

    /** Makes sure the window callback holder exists before the action bar is set up. */
    public void ensureWindowCallback() {
        if (mAppCompatWindowCallback == null) mAppCompatWindowCallback = new AppCompatWindowCallback(mHost);
    }

    /** Rebuilds the options menu. */
    public void invalidateOptionsMenu() {
        if (mHost instanceof Activity) ((Activity) mHost).invalidateOptionsMenu();
    }

    public boolean requestWindowFeature(int feature) {
        if (mHost instanceof Dialog) return ((Dialog) mHost).requestWindowFeature(feature);
        return ((Activity) mHost).requestWindowFeature(feature);
    }

    /** The window callback holder: the host and the action bar's menu callback. */
    public static final class AppCompatWindowCallback {
        public final Object mHost;
        public Object mActionBarCallback;

        public AppCompatWindowCallback(Object host) {
            this.mHost = host;
        }
    }
}
