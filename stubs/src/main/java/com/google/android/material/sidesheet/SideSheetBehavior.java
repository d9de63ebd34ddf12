// Stand-in for Material's SideSheetBehavior: moves the sheet view in (3 expanded) or out (5 hidden).
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

import app.scan.UiUpdateTask;

public class SideSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;
    public WeakReference<View> viewRef;
    public int state = STATE_HIDDEN;

    /** Sets the state; a sheet view that is attached settles on its next frame. */
    public void setState(int newState) {
        View view = viewRef == null ? null : viewRef.get();
        if (view == null) state = newState;
        else view.post(new UiUpdateTask(this, newState, 2));
    }

    public void startSettling(View view, int newState, boolean animate) {
        state = newState;
        view.setTranslationX(newState == STATE_HIDDEN ? view.getWidth() : 0);
    }
}
