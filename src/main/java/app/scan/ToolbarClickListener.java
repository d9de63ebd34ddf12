/*
 * Handles three buttons by action code. Code 0 shows tab 0 at its start page from
 * MainActivity.TAB_URLS, code 1 launches ScanActivity through act.scanLauncher, and any other code
 * reloads the shown tab.
 */
package app.scan;

import android.content.Intent;
import android.view.View;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.ScanActivity;

/** Click listener for {@code MainActivity}. */
public final class ToolbarClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final MainActivity act = activity;
        switch (action) {
            case 0:
                // select the first tab and load its start page
                act.selectTab(0);
                act.loadUrl(act.getOrCreateTab(0), MainActivity.TAB_URLS[0]);
                break;
            case 1:
                // open the scanner
                act.scanLauncher.launch(new Intent(act, ScanActivity.class));
                break;
            default:
                // reload whatever tab is currently shown
                if (act.selectedTab >= 0 && act.tabs[act.selectedTab] != null) act.reloadTab(act.tabs[act.selectedTab]);
                break;
        }
    }

}
