// Stand-in for AppCompatActivity: its delegate, support action bar, back dispatcher and result launchers.
package d;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.d_2;

public class i_2 extends Activity {
    public final d0_2 delegate = new d0_2(this);
    public final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher();
    public final SparseArray<d_2> launchers = new SparseArray<>();

    public Object k() {
        return delegate;
    }

    public r2.b0 l() {
        return delegate.o;
    }

    public OnBackPressedDispatcher i() {
        return backDispatcher;
    }

    public d_2 j(ActivityResultCallback callback, androidx.fragment.app.e0_2 contract) {
        d_2 launcher = new d_2(this, 0x100 + launchers.size(), contract, callback);
        launchers.put(launcher.requestCode, launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        d_2 launcher = launchers.get(requestCode);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        launcher.callback.onActivityResult(launcher.contract.b(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.onBackPressed()) super.onBackPressed();
    }
}
