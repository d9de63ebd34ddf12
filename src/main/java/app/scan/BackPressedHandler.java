/*
 * Handles back presses for MainActivity, reading its selectedTab and tabs fields afresh on every
 * press so it acts on the tab shown at that moment.
 */
package app.scan;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import za.co.zenrivia.app.MainActivity;

/** Back: the shown tab's web history first, then Home, then leave. */
public final class BackPressedHandler extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackPressedHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MainActivity act = activity;
        // A negative selectedTab or an empty tab slot gives null, so web history is skipped.
        WebView shown = act.selectedTab >= 0 && act.tabs[act.selectedTab] != null ? act.tabs[act.selectedTab].webView : null;
        if (shown != null && shown.canGoBack()) {
            shown.goBack();
        } else if (act.selectedTab != 0) {
            act.selectTab(0);
        } else {
            act.finish();
        }
    }
}
