/*
 * Launches MainActivity once and checks the start screen: the home tab is selected and its web
 * view has loaded the site's start address. The test also expects five bottom tabs, nine toolbar
 * items, a visible scan button and a hidden offline panel.
 */
package za.co.zenrivia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithMenuTabsAndScanButton() {
        // setup() runs the full create/start/resume sequence, so menus and tab web views exist
        // before the assertions read them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.tab_home, activity.bottomNav.getSelectedItemId());
        assertEquals("https://www.store.example/", shadowOf(activity.tabs[0].webView).getLastLoadedUrl());
        assertEquals(5, activity.bottomNav.getMenu().size());
        assertEquals(9, activity.toolbar.getMenu().size());
        assertEquals(View.VISIBLE, activity.scanFab.getVisibility());
        assertEquals(View.GONE, activity.offlineView.getVisibility());
    }
}
