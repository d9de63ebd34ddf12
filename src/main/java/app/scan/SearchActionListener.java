/*
 * Starts the scan screen's search from the text field's keyboard action and reports whether the
 * event was consumed, so unhandled actions keep their default behaviour.
 */
package app.scan;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import za.co.zenrivia.app.ScanActivity;

/** Runs the search on the IME search action or on the Enter key. */
public final class SearchActionListener implements TextView.OnEditorActionListener {

    public final ScanActivity activity;

    public SearchActionListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        // The key event can be null for IME actions; only Enter's ACTION_DOWN counts, so a single
        // key press, which also sends ACTION_UP, searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && e.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.runSearch();
            return true;
        }
        return false;
    }
}
