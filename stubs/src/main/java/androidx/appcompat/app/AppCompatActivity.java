// Stand-in for AppCompatActivity: its delegate, support action bar, back dispatcher and result launchers.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class AppCompatActivity extends Activity {
    public final AppCompatDelegateImpl delegate = new AppCompatDelegateImpl(this);
    public final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher();
    public final SparseArray<ActivityResultLauncher> launchers = new SparseArray<>();

    public Object getDelegate() {
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return delegate.mActionBar;
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        // Codes count up from 0x100, so the first launcher gets 256; AndroidX's registry picks
        // random codes instead.
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, 0x100 + launchers.size(), contract, callback);
        launchers.put(launcher.requestCode, launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultLauncher launcher = launchers.get(requestCode);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.onBackPressed()) super.onBackPressed();
    }
}
