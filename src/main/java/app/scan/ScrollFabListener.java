/*
 * Changes the scan button's state as a tab's WebView scrolls, and reacts only for the selected tab
 * so tabs in the background cannot change it.
 */
package app.scan;

import android.view.View;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import za.co.zenrivia.app.MainActivity;

/** Listener for {@code MainActivity}. */
public final class ScrollFabListener implements View.OnScrollChangeListener {

    public final MainActivity activity;
    public final Tab tab;

    public ScrollFabListener(MainActivity activity, Tab tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ExtendedFloatingActionButton fab = activity.scanFab;
        // Moves of 8 px or less are ignored. From scrollY 100, a move to 105 does nothing, 109
        // shrinks the button and 91 extends it; reaching 0 always extends it.
        if (fab == null || activity.selectedTab != tab.index) return;
        // change the button's state depending on the scroll direction
        if (scrollY > oldScrollY + 8) fab.shrink();
        else if (scrollY < oldScrollY - 8 || scrollY == 0)
            fab.extend();
    }

}
