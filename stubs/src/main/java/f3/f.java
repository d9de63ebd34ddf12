// Stand-in for Material's BottomSheetDialog: a platform Dialog shown at the bottom of the screen.
package f3;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class f extends Dialog {
    public final d.d0_2 delegate = new d.d0_2(this);
    public boolean j;
    public boolean k;
    public boolean n;
    public d_2 p;

    public f(Context context, int theme) {
        super(context, theme);
    }

    public d.d0_2 d() {
        return delegate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setCancelable(j);
        setCanceledOnTouchOutside(k);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (p != null) p.a();
    }
}
