/*
 * Lets one Runnable type carry three small main-thread actions, with generation doubling as the
 * int value each action needs.
 */
package app.scan;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import support.IntCallback;
import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

/**
 * Mode 0 shows the searching indicator on a ScanActivity. Mode 1 hands generation to an
 * IntCallback. Other modes treat target as a SideSheetBehavior and pass generation to startSettling.
 */
public final class UiUpdateTask implements Runnable {

    public final Object target;
    public final int generation;
    public final int mode;

    public UiUpdateTask(Object target, int generation, int mode) {
        this.mode = mode;
        this.target = target;
        this.generation = generation;
    }

    public void run() {
        switch (mode) {
            case 0: {
                ScanActivity act = (ScanActivity) target;
                // Skips the indicator when a newer search has begun or the screen is closing, so a
                // late post cannot show searching over newer results.
                if (generation == act.listVersion && !act.isDestroyedOrFinishing())
                    act.showBusy(act.getString(R.string.scan_searching));
                break;
            }
            case 1:
                ((IntCallback) target).accept(generation);
                break;
            default:
                SideSheetBehavior sheetBehavior = (SideSheetBehavior) target;
                View sheetView = sheetBehavior.viewRef.get();
                // The view reference can be empty, in which case nothing settles.
                if (sheetView != null) sheetBehavior.startSettling(sheetView, generation, false);
                break;
        }
    }
}
