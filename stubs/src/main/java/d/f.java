// Stand-in for AppCompat's AlertDialog.Builder: builds a platform AlertDialog.
package d;

import android.app.AlertDialog;
import android.content.Context;

public final class f {
    public final b_2 b;

    public f(Context context) {
        this.b = new b_2(context);
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(b.a).setTitle(b.d).setMessage(b.f).setPositiveButton(b.g, null).create();
    }
}
