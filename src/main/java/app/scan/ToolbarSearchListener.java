/*
 * Selects tab 1, loads the search address with the trimmed query percent-encoded as q, then
 * collapses the search action view.
 */
package app.scan;

import android.net.Uri;
import android.widget.SearchView;

import za.co.zenrivia.app.MainActivity;

/** Toolbar search: a submitted query opens the site search in the Shop tab. */
public final class ToolbarSearchListener implements SearchView.OnQueryTextListener {

    public final int code;
    public final MainActivity activity;

    public ToolbarSearchListener(int code, MainActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A null or blank query returns false so SearchView keeps its own default handling and
        // nothing loads.
        if (query == null || query.trim().isEmpty()) return false;
        activity.selectTab(1);
        activity.loadUrl(activity.getOrCreateTab(1),
                "https://www.store.example/index.php?LangID=en&PageID=Search&q=" + Uri.encode(query.trim()));
        activity.searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Typing alone never starts a search.
        return false;
    }
}
