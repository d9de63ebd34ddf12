// Stand-in for AndroidX Activity's OnBackPressedDispatcher: the newest callback handles back.
package androidx.activity;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    public final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();

    public void addCallback(Object owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    /** Returns false when no callback took the back press. */
    public boolean onBackPressed() {
        if (callbacks.isEmpty()) return false;
        callbacks.get(callbacks.size() - 1).handleOnBackPressed();
        return true;
    }
}
