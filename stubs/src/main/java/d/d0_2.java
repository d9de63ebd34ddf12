// Stand-in for AppCompat's delegate: owns the host's support action bar and window features.
package d;

import android.app.Activity;
import android.app.Dialog;

public final class d0_2 {
    public final Object j;
    public r2.b0 o;
    public Object p;
    public WindowCallback m;
    public CharSequence q;

    public d0_2(Object host) {
        this.j = host;
    }

    /** Makes sure the window callback holder exists before the action bar is set up. */
    public void A() {
        if (m == null) m = new WindowCallback(j);
    }

    /** Rebuilds the options menu. */
    public void c() {
        if (j instanceof Activity) ((Activity) j).invalidateOptionsMenu();
    }

    public boolean h(int feature) {
        if (j instanceof Dialog) return ((Dialog) j).requestWindowFeature(feature);
        return ((Activity) j).requestWindowFeature(feature);
    }
}
