// Stand-in for Material's BottomSheetDialog: a platform Dialog shown at the bottom of the screen.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegateImpl;

public class BottomSheetDialog extends Dialog {
    public final AppCompatDelegateImpl delegate = new AppCompatDelegateImpl(this);
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public boolean edgeToEdgeEnabled;
    public EdgeToEdgeCallback edgeToEdgeCallback;

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public AppCompatDelegateImpl getDelegate() {
        return delegate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both flags default to false here, so a sheet whose fields are never set cannot be
        // cancelled, while Material's bottom sheet dialog starts out cancelable.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (edgeToEdgeCallback != null) edgeToEdgeCallback.applyToWindow();
    }

    /** Keeps the sheet's window in step with the edge-to-edge flag. */
    public static final class EdgeToEdgeCallback {
        public final BottomSheetDialog sheet;

        public EdgeToEdgeCallback(BottomSheetDialog sheet) {
            this.sheet = sheet;
        }

        public void applyToWindow() {
            sheet.getWindow().setDecorFitsSystemWindows(!sheet.edgeToEdgeEnabled);
        }
    }
}
