/*
 * Handles file downloads started inside a WebView. It first calls showAllTabs and then checks the
 * URL scheme. On Android 10 and later, an http or https file is queued with DownloadManager using
 * the page's user agent and cookies. Older versions and any failure hand the URL to openInBrowser,
 * and other schemes only show a failure toast.
 */
package app.scan;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.R;

/** Listener for {@code MainActivity}. */
public final class DownloadStarter implements DownloadListener {

    public final MainActivity activity;

    public DownloadStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        final MainActivity act = activity;
        act.showAllTabs();
        String scheme = UrlUtils.extractScheme(url);

        // only allow http/https downloads
        if (scheme.equals("https") || scheme.equals("http")) {
            // Q is API level 29; older versions take the openInBrowser path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // download via DownloadManager, passing on the page's user agent and cookies
                try {
                    // The name comes from Content-Disposition or the URL, with an extension
                    // guessed from the MIME type. It serves as both the notification title and the
                    // file name under Downloads.
                    String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);
                    request.addRequestHeader("User-Agent", userAgent);
                    // Cookies are copied from the WebView store so the request carries the same
                    // session as the page; when the URL has none, no Cookie header is sent.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    if (cookies != null) request.addRequestHeader("Cookie", cookies);
                    request.setTitle(filename);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The id that enqueue returns is kept in act.pendingUrls.
                    act.pendingUrls.add(dm.enqueue(request));
                    Toast.makeText(act, R.string.downloading, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception while building or queuing the request sends the URL out
                    // instead of dropping the download.
                    act.openInBrowser(Uri.parse(url)); // fall back to another app
                }
            } else { // before Android 10: hand the URL to another app
                act.openInBrowser(Uri.parse(url));
            }
        } else { // non-http download attempts are aborted
            Toast.makeText(act, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
