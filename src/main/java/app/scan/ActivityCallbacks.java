/*
 * Handles callbacks for MainActivity. onActivityResult receives activity results: taskId 2 means
 * the web file chooser and any other id means the scanner. q applies window insets to the toolbar,
 * the bottom navigation and the content view. The file-chooser branch pairs with
 * ChromeClientHandler.onShowFileChooser, which stores the callback and camera file in the activity
 * before launching. onActivityResult then answers that callback once and clears the shared fields.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewCompat;

import com.google.android.material.navigation.NavigationBarView;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.R;

/** Listener for {@code MainActivity}. */
public final class ActivityCallbacks implements NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener, ActivityResultCallback, OnApplyWindowInsetsListener,
        WebViewCompat.WebMessageListener {

    /**
     * Picks the branch in onActivityResult; q does not use it.
     */
    public final int taskId;
    public final MainActivity activity;

    public ActivityCallbacks(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        final MainActivity act = activity;
        ActivityResult activityResult = (ActivityResult) result;
        switch (taskId) {
            case 2:
                // receive result back from file chooser and pass it on to the page
                if (act.fileChooserCallback == null) break;
                Uri[] results = null;
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    Intent data = activityResult.data;
                    // A camera that wrote to EXTRA_OUTPUT can return RESULT_OK with no intent or
                    // an empty one. The photo is used only if the file has bytes, so a 0-byte file
                    // gives null.
                    if (data == null || (data.getData() == null && data.getClipData() == null)) {
                        // no data returned, use the captured photo if there is one
                        if (act.cameraImageUri != null && act.cameraFile != null && act.cameraFile.length() > 0) {
                            results = new Uri[]{act.cameraImageUri};
                        }
                    } else {
                        // data contains file path(s) selected by user or camera
                        results = WebChromeClient.FileChooserParams.parseResult(activityResult.resultCode, data);
                    }
                }
                // null, from a cancel or a missing photo, tells the WebView that no file was
                // picked, so a later file input can open a new chooser.
                act.fileChooserCallback.onReceiveValue(results);
                // All three fields are cleared so the next chooser starts fresh and cannot reuse
                // an old photo URI.
                act.fileChooserCallback = null;
                act.cameraImageUri = null;
                act.cameraFile = null;
                break;
            default:
                // scanner result -> load the returned URL in the second tab
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    Intent data = activityResult.data;
                    if (data != null) {
                        String productUrl = data.getStringExtra("url");
                        // Only URLs accepted by UrlUtils.isSiteHttpsUrl are loaded; a missing
                        // extra or a rejected link is dropped.
                        if (UrlUtils.isSiteHttpsUrl(productUrl)) {
                            act.selectTab(1);
                            act.loadUrl(act.getOrCreateTab(1), productUrl);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The top of statusAndCutout becomes the toolbar's top padding. Its left and right
        // become the content's side padding. ime.bottom becomes the content's bottom padding while the
        // keyboard shows, and 0 otherwise.
        WindowInsetsCompat.Impl core = insets.mImpl;
        Insets statusAndCutout = core.getInsets(135); // system bars and display cutout
        Insets ime = core.getInsets(8); // IME
        boolean imeVisible = core.isVisible(8);
        MainActivity act = activity;

        // pad top to keep toolbar below the status bar
        act.toolbar.setPadding(act.toolbar.getPaddingLeft(), statusAndCutout.top,
                act.toolbar.getPaddingRight(), 0);

        // hide bottom navigation when keyboard is open so it doesn't overlap the page
        act.bottomNav.setVisibility(imeVisible ? View.GONE : View.VISIBLE);

        // content view (holds the WebView) - handle only left/right insets here
        view.setPadding(statusAndCutout.left, 0, statusAndCutout.right, imeVisible ? ime.bottom : 0);

        return insets; // insets are passed on unconsumed
    }

    /** Code 4: a bottom-navigation item was selected; its index in TAB_IDS is shown. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        for (int i = 0; i < MainActivity.TAB_IDS.length; i++) {
            if (MainActivity.TAB_IDS[i] == item.getItemId()) {
                activity.showTab(i);
                return true;
            }
        }
        return false;
    }

    /** Code 5: re-tapping the shown tab loads its start page again. */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
        MainActivity act = activity;
        if (act.selectedTab < 0) return;
        String start = act.selectedTab == 3 && act.quoteUrl != null ? act.quoteUrl : MainActivity.TAB_URLS[act.selectedTab];
        act.loadUrl(act.getOrCreateTab(act.selectedTab), start);
    }

    /** Code 1: "print" from a page's polApp bridge prints that tab's page. */
    @Override
    public void onPostMessage(WebView view, String message, Uri sourceOrigin) {
        if (!"print".equals(message)) return;
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = activity.getString(R.string.app_name) + " " + view.getTitle();
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
    }

}
