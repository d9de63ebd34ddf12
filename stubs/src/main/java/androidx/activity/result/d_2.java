// Stand-in for AndroidX Activity's ActivityResultLauncher: starts the contract's Intent for a result.
package androidx.activity.result;

import android.app.Activity;

public final class d_2 {
    public final Activity activity;
    public final int requestCode;
    public final androidx.fragment.app.e0_2 contract;
    public final ActivityResultCallback callback;

    public d_2(Activity activity, int requestCode, androidx.fragment.app.e0_2 contract, ActivityResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void b(Object input) {
        activity.startActivityForResult(contract.a(activity, input), requestCode);
    }
}
