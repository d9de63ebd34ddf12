/*
 * Drives one tab's WebView: it records load progress and failure on the Tab, injects styling and
 * table-wrapping JavaScript into site pages, and decides which links stay in the WebView and which
 * go to other apps. Load callbacks update Tab fields and call MainActivity for progress, the
 * offline overlay and tab switching. Main-frame errors go through showError, which hides the
 * WebView and shows the overlay only for the selected tab. A 404 on the stored quote page resets
 * it and queues a background task, and a crashed renderer rebuilds the tab through setUpTab.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import za.co.zenrivia.app.MainActivity;

public final class QuoteWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final Tab page;

    public QuoteWebViewClient(MainActivity activity, Tab page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null && url.startsWith("http")) {
            page.failed = false;
            page.url = url;
            page.container.setEnabled(!UrlUtils.isSitePageUrl(url));
        }
        page.progress = 10;
        activity.updateProgress(page);
    }

    /**
     * The same script runs here and in onPageFinished so styles can apply before the load ends;
     * running it twice is harmless because css() skips when a style with id polapp-css exists,
     * listeners are added once behind window.__polApp, and tables already inside a polapp-scroll
     * wrapper are skipped.
     */
    @Override public void onPageCommitVisible(WebView view, String url) {
        if (!page.failed) view.setVisibility(View.VISIBLE);
        // The script hides the site header, menu and back-to-top link and adjusts widths on narrow
        // screens; if there is no head yet, a MutationObserver retries until the style is
        // inserted. fit() wraps each #content_full table more than 2 px wider than its parent or
        // past the viewport in a horizontally scrolling div.
        if (UrlUtils.isSiteHttpsUrl(url)) view.evaluateJavascript("(function(){function css(){if(document.getElementById('polapp-css'))return true;var r=document.head||document.documentElement;if(!r)return false;var s=document.createElement('style');s.id='polapp-css';s.textContent='#SkipToContent,#top_wrapper,#site_menu_wrapper{display:none!important}.back-to-top-wrapper,a.back-to-top{display:none!important}@media (max-width:768px){.order_group .price,.order_group .special{white-space:normal!important}}@media (max-width:480px){#content_full div.img_left{max-width:45%!important}#content_full div.img_left img{max-width:100%!important;height:auto!important}}.polapp-scroll{overflow-x:auto;-webkit-overflow-scrolling:touch;max-width:100%}';r.appendChild(s);return true;}function fit(){var w=document.documentElement.clientWidth,ts=document.querySelectorAll('#content_full table');for(var i=0;i<ts.length;i++){var t=ts[i],p=t.parentNode;if(!p||(p.classList&&p.classList.contains('polapp-scroll')))continue;if(t.scrollWidth>p.clientWidth+2||t.getBoundingClientRect().right>w+2){var d=document.createElement('div');d.className='polapp-scroll';p.insertBefore(d,t);d.appendChild(t);}}}if(!css()&&window.MutationObserver){var o=new MutationObserver(function(){if(css())o.disconnect();});o.observe(document,{childList:true,subtree:true});}if(document.readyState!=='loading')fit();if(!window.__polApp){window.__polApp=1;document.addEventListener('DOMContentLoaded',function(){css();fit();});window.addEventListener('load',fit);}})();", null);
    }

    @Override public void onPageFinished(WebView view, String url) {
        // Stops the refresh spinner and reports full progress even when the load failed.
        page.container.setRefreshing(false);
        page.progress = 100;
        activity.updateProgress(page);
        if (!page.failed) view.setVisibility(View.VISIBLE);
        if (!UrlUtils.isSiteHttpsUrl(url)) return;
        view.evaluateJavascript("(function(){function css(){if(document.getElementById('polapp-css'))return true;var r=document.head||document.documentElement;if(!r)return false;var s=document.createElement('style');s.id='polapp-css';s.textContent='#SkipToContent,#top_wrapper,#site_menu_wrapper{display:none!important}.back-to-top-wrapper,a.back-to-top{display:none!important}@media (max-width:768px){.order_group .price,.order_group .special{white-space:normal!important}}@media (max-width:480px){#content_full div.img_left{max-width:45%!important}#content_full div.img_left img{max-width:100%!important;height:auto!important}}.polapp-scroll{overflow-x:auto;-webkit-overflow-scrolling:touch;max-width:100%}';r.appendChild(s);return true;}function fit(){var w=document.documentElement.clientWidth,ts=document.querySelectorAll('#content_full table');for(var i=0;i<ts.length;i++){var t=ts[i],p=t.parentNode;if(!p||(p.classList&&p.classList.contains('polapp-scroll')))continue;if(t.scrollWidth>p.clientWidth+2||t.getBoundingClientRect().right>w+2){var d=document.createElement('div');d.className='polapp-scroll';p.insertBefore(d,t);d.appendChild(t);}}}if(!css()&&window.MutationObserver){var o=new MutationObserver(function(){if(css())o.disconnect();});o.observe(document,{childList:true,subtree:true});}if(document.readyState!=='loading')fit();if(!window.__polApp){window.__polApp=1;document.addEventListener('DOMContentLoaded',function(){css();fit();});window.addEventListener('load',fit);}})();", null);
        // Pages other than quote pages are asked for the basket link's text, which
        // TabBadgeCallback receives; the script returns '' when there is no such link.
        if (!UrlUtils.isSitePageUrl(url)) {
            view.evaluateJavascript(
                    "(function(){var a=document.querySelector('#top_wrapper a[href*=\"/basket\"],a[href$=\"/basket\"]');return a?a.textContent:'';})()",
                    new TabBadgeCallback(activity));
        }
        // One-shot sign-in, acted on only by the selected tab: the flag is cleared before the
        // click so a later load does not click again.
        if (activity.signInRequested && page.index == activity.selectedTab) {
            activity.signInRequested = false;
            view.evaluateJavascript("(function(){var a=document.querySelector('#next_to_logo a.mb,a[href*=\"Login.php\"]');if(a){a.click();return 'ok';}return 'none';})()", null);
        }
        // Writes cookies to persistent storage so the session survives the app process being
        // killed.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored; a description containing HTTP_RESPONSE_CODE is stored as
        // state 1, anything else as state 0.
        if (!request.isForMainFrame()) return;
        boolean serverErr = error.getDescription() != null && error.getDescription().toString().contains("HTTP_RESPONSE_CODE");
        showError(view, request.getUrl().toString(), serverErr ? 1 : 0);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!request.isForMainFrame() || errorResponse == null) return;
        String requestedUrl = request.getUrl().toString();
        // A 404 on a page UrlUtils.isSitePageUrl accepts clears the stored quoteUrl in memory and
        // in prefs, loads the get-a-quote page and queues BackgroundTask 2.
        if (errorResponse.getStatusCode() == 404 && UrlUtils.isSitePageUrl(requestedUrl)) {
            MainActivity mainActivity = activity;
            mainActivity.quoteUrl = null;
            mainActivity.prefs.edit().remove("quoteUrl").apply();
            view.stopLoading();
            view.loadUrl("https://www.store.example/get-a-quote");
            BackgroundTask task = new BackgroundTask(mainActivity, 2);
            try {
                // If the executor has been shut down the task is dropped.
                mainActivity.executor.execute(task);
            } catch (RejectedExecutionException ignored) {
            }
        } else if (errorResponse.getStatusCode() >= 500) {
            showError(view, requestedUrl, 1);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is always cancelled on an SSL error; the overlay, with state 2, appears only
        // when the failing URL is the tab's current url or a site HTTPS URL, so other hosts fail
        // silently.
        handler.cancel();
        String errorUrl = error.getUrl();
        if (errorUrl == null
                || (!errorUrl.equals(page.url) && !UrlUtils.isSiteHttpsUrl(errorUrl))) return;
        showError(view, page.url != null ? page.url : errorUrl, 2);
    }

    /**
     * Returning true tells the WebView the crash was handled, so the app process is not killed.
     * Only the tab whose own WebView crashed is rebuilt.
     */
    @Override public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (page.webView == view) {
            String recoverUrl;
            // A failed tab recovers to the URL that failed rather than the last URL it reached.
            if (page.failed && page.failedUrl != null) {
                recoverUrl = page.failedUrl;
            } else {
                recoverUrl = page.url;
            }
            activity.contentContainer.removeView(page.container);
            try { page.container.removeAllViews(); page.webView.destroy(); } catch (Exception ignored) {}
            page.navigated = false;
            page.failed = false;
            page.progress = 100;
            // Recovery URLs off the site's HTTPS pages become null, so the rebuilt tab is not sent
            // to them.
            page.fallbackUrl = !UrlUtils.isSiteHttpsUrl(recoverUrl) ? null : recoverUrl;
            page.pendingUrl = page.fallbackUrl;
            activity.setUpTab(page);
            if (page.index == activity.selectedTab) activity.showTab(activity.selectedTab);
        }
        return true;
    }

    public void showError(WebView view, String failedUrl, int code) {
        // Setting failed keeps onPageCommitVisible and onPageFinished from making the view visible
        // again; state records which error kind the overlay shows.
        page.failed = true;
        page.state = code;
        page.failedUrl = failedUrl;
        page.container.setRefreshing(false);
        view.stopLoading();
        view.setVisibility(View.INVISIBLE);
        // Only bring up an overlay for the tab the user is on: a failing page that finishes late in
        // the background must not cover a different, healthy tab.
        if (activity.selectedTab >= 0 && activity.tabs[activity.selectedTab] == page) {
            activity.showOfflineState(page);
        }
    }

    /**
     * Returning true keeps the URL out of this WebView. tel and mailto open the dialer and
     * composer, intent: links go to other apps, and about, data, blob and javascript stay in the
     * WebView.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        Uri uri = req.getUrl(); boolean isMainFrame = req.isForMainFrame();
        String url = uri.toString();
        String scheme = UrlUtils.extractScheme(url);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            if (scheme.equals("tel")) {
                activity.startSafely(new Intent(Intent.ACTION_DIAL, uri));
                return true;
            }
            if (scheme.equals("mailto")) {
                activity.startSafely(new Intent(Intent.ACTION_SENDTO, uri));
                return true;
            }
            if (scheme.equals("intent")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Only let the intent reach activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves resolution to action, data and
                    // categories, so the link cannot name a specific component.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // When no app handles the intent, only an http(s) browser_fallback_url is
                        // loaded.
                        if (fallbackUrl != null
                                && (fallbackUrl.startsWith("https://") || fallbackUrl.startsWith("http://"))) {
                            page.webView.loadUrl(fallbackUrl);
                        }
                    }
                } catch (Exception ignored) {}
            } else {
                if (scheme.equals("about") || scheme.equals("data") || scheme.equals("blob") || scheme.equals("javascript")) {
                    return false;
                }
                // file, content and scheme-less links are consumed without starting anything; any
                // other scheme goes to ACTION_VIEW.
                if (!scheme.equals("file") && !scheme.equals("content") && !scheme.isEmpty()) {
                    activity.startSafely(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
            return true;
        }
        // Subframe http(s) navigations always stay in the WebView.
        if (isMainFrame) {
            if (!UrlUtils.isSiteHttpsUrl(url)) {
                // Plain-http site links are reloaded in their UrlUtils.normalizeUrl form instead.
                if (UrlUtils.isSiteHttpUrl(url)) {
                    page.webView.loadUrl(UrlUtils.normalizeUrl(url));
                    return true;
                }
                // Off-site plain-http links go straight to ACTION_VIEW; off-site https links leave
                // the app only for the listed social hosts and maps hosts, e.g. maps.google.com,
                // and otherwise stay in the WebView.
                if (!scheme.equals("http")) {
                    String host = UrlUtils.extractHost(url);
                    // A URL whose host cannot be extracted stays in the WebView.
                    if (host == null) {
                        return false;
                    }
                    String lowerHost = host.toLowerCase(Locale.ROOT);
                    boolean external = false;
                    // Reads exactly the first 15 entries of UrlUtils.socialHosts. A domain d
                    // matches d itself and any sub.d.
                    for (int i = 0; i < 15; i++) {
                        String domain = UrlUtils.socialHosts[i];
                        if (lowerHost.equals(domain) || lowerHost.endsWith("." + domain)) {
                            external = true;
                            break;
                        }
                    }
                    if (!external && !lowerHost.startsWith("maps.google.") && !lowerHost.equals("maps.app.goo.gl")) {
                        return false;
                    }
                }
                activity.startSafely(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
            // Basket and get-a-quote links opened from another tab switch to tab 4 or 3 instead;
            // on that tab itself they load normally. Paths must match exactly.
            String path = UrlUtils.extractPath(url);
            if (path.equals("/basket") && page.index != 4) {
                activity.selectTab(4);
                return true;
            }
            if (path.equals("/get-a-quote") && page.index != 3) {
                activity.selectTab(3);
                return true;
            }
        }
        return false;
    }

}
