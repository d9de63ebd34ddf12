// Stand-in for Material's NavigationBarMenuView: one item view per menu item, and the badges by item id.
package s3;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.LinearLayout;

public final class e extends LinearLayout {
    public c_2[] f;
    public final SparseArray s = new SparseArray();

    public e(Context context, Menu menu) {
        super(context);
        f = new c_2[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            f[i] = new c_2(context, menu.getItem(i));
            addView(f[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
