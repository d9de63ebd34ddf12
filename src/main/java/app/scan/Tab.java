package app.scan;

import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * One bottom-navigation tab of MainActivity: its WebView in a pull-to-refresh container and the
 * state of its last load.
 */
public final class Tab {
    public int index;
    public SwipeRefreshLayout container;
    public WebView webView;
    public int progress;
    public String pendingUrl;
    /** A load was started in this WebView. */
    public boolean navigated;
    public boolean failed;
    public String failedUrl;
    /** 0 offline, 1 server error, 2 certificate error. */
    public int state;
    public String fallbackUrl;
    /** The last http(s) address that started loading. */
    public String url;
}
