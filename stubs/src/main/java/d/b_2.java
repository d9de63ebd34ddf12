// Stand-in for AppCompat's AlertController.AlertParams: what the dialog is built from.
package d;

import android.content.Context;

public final class b_2 {
    public final Context a;
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;

    public b_2(Context context) {
        this.a = context;
    }
}
