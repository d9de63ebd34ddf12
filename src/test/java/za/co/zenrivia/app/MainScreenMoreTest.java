/*
 * Robolectric tests for MainActivity behaviours around its web tabs: network recovery, the basket
 * badge, the file chooser, downloads, the scan button, back navigation, the print bridge, window
 * insets and the order reload tries addresses in. setUp builds a fresh activity for each test and
 * keeps tab 0 as home. The helper fail() fakes a failed main-frame load. Params fakes a file
 * chooser request, and a test drives each result by hand through the shadows.
 */
package za.co.zenrivia.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationBarItemView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.scan.Tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenMoreTest {
    /**
     * The site root. Most expected addresses are built by appending a path to it.
     */
    static final String U = "https://www.store.example/";
    MainActivity a;
    Tab home;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = a.tabs[0];
    }

    /**
     * Runs queued main-looper work without moving the clock, which is enough for posted reloads,
     * broadcasts and toasts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String last(Tab t) {
        return shadowOf(t.webView).getLastLoadedUrl();
    }

    // A main-frame load of url starts and then fails with the given description.
    static void fail(Tab t, String url, String description) {
        // Fires onPageStarted and then onReceivedError on the tab's real client, the same order
        // the web view itself uses.
        WebViewClient c = shadowOf(t.webView).getWebViewClient();
        c.onPageStarted(t.webView, url, null);
        // The request is a dynamic proxy: getUrl returns the failing address and every other
        // method answers true, so the request counts as a main-frame load.
        c.onReceivedError(t.webView, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : true),
                new WebResourceError() {
                    public int getErrorCode() { return -2; }
                    // The description text is what separates a network failure from a server
                    // failure in the test below.
                    public CharSequence getDescription() { return description; }
                });
    }

    /**
     * A fixed image request that allows multiple files. Only the capture flag varies, and it
     * decides whether the activity offers a chooser or opens the camera directly.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final boolean capture;
        Params(boolean capture) { this.capture = capture; }
        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test // M10
    public void networkBackReloadsShownFailedTabAndOthersWhenShown() {
        // Tab 2 fails with a server-side description while shown. Home then fails offline in the
        // background, and tab 1 fails offline while shown, which brings up the offline panel.
        a.selectTab(2);
        fail(a.tabs[2], U + "current-specials", "net::ERR_HTTP_RESPONSE_CODE_FAILURE");
        a.selectTab(1);
        fail(home, U + "news", "net::ERR_INTERNET_DISCONNECTED");
        fail(a.tabs[1], U + "products/pumps", "net::ERR_INTERNET_DISCONNECTED");
        assertEquals(View.VISIBLE, a.offlineView.getVisibility());
        // The network callback gets a null network. It reloads the shown tab's failed address at
        // once and hides the panel.
        a.networkCallback.onAvailable(null);
        idle();
        assertEquals(U + "products/pumps", last(a.tabs[1]));
        assertEquals(View.GONE, a.offlineView.getVisibility());
        // Home failed from the network while hidden, so it reloads its failed address only when it
        // is selected.
        a.selectTab(0);
        assertEquals(U + "news", last(home));
        assertFalse(home.failed);
        a.selectTab(2); // a server error is not a network one: it stays failed
        assertTrue(a.tabs[2].failed);
        assertEquals(View.VISIBLE, a.offlineView.getVisibility());
    }

    @Test // M11
    public void basketBadgeShowsPageCountAndClears() {
        // Finishing a page makes the client evaluate script. The test keeps that script's callback
        // so it can feed in page results by hand.
        shadowOf(home.webView).getWebViewClient().onPageFinished(home.webView, U);
        ValueCallback<String> count = shadowOf(home.webView).getLastEvaluatedJavascriptCallback();
        NavigationBarItemView item = a.bottomNav.menuView.findViewById(R.id.tab_basket);
        // Each pass first shows a count of 3 and then sends a value that must clear the badge: a
        // zero count, an empty string, null, and 99999999999, which is larger than
        // Integer.MAX_VALUE (2147483647).
        for (String none : new String[] {"\"Basket (0)\"", "\"\"", null, "\"Basket (99999999999)\""}) {
            // Script results arrive JSON-quoted, so the count comes with its surrounding quotes.
            count.onReceiveValue("\"Basket (3)\"");
            BadgeDrawable badge = (BadgeDrawable) a.bottomNav.menuView.badgeDrawables.get(R.id.tab_basket);
            assertEquals(3, badge.state.currentState.number);
            assertEquals("3", badge.text);
            assertSame(badge, item.badge);
            count.onReceiveValue(none);
            assertNull(item.badge);
            // Clearing removes the badge from the item view and also from the menu's id map.
            assertNull(a.bottomNav.menuView.badgeDrawables.get(R.id.tab_basket));
        }
    }

    @Test // M12
    public void fileChooserOffersCameraAndReturnsPickPhotoOrNothing() throws Exception {
        WebChromeClient c = shadowOf(home.webView).getWebChromeClient();
        Uri[][] got = {null};
        ValueCallback<Uri[]> page = v -> got[0] = v;
        // Without capture, a chooser is started with the camera intent as its first extra option.
        // A picked content address comes back as a one-element array.
        c.onShowFileChooser(home.webView, page, new Params(false));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);

        // With capture on, the camera intent is started directly. The photo address is taken from
        // the activity before the result arrives.
        c.onShowFileChooser(home.webView, page, new Params(true));
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = a.cameraImageUri;
        // Writes three bytes into the camera file before the result, so the capture has content
        // when it is returned.
        Files.write(a.cameraFile.toPath(), new byte[] {1, 2, 3});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[] {photo}, got[0]);

        // A cancelled pick sends null to the page and drops the stored callback.
        c.onShowFileChooser(home.webView, page, new Params(false));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        assertNull(a.fileChooserCallback);
    }

    @Test // M13
    public void downloadsQueueWithAgentAndCookiesToastWhenDoneAndRefuseOtherSchemes() {
        // Sets a cookie for the site root so the download request can pick it up.
        CookieManager.getInstance().setCookie(U, "sid=42");
        DownloadListener d = shadowOf(home.webView).getDownloadListener();
        d.onDownloadStart(U + "files/manual.pdf", "Agent/1", "attachment; filename=manual.pdf", "application/pdf", 10);
        // The first entry in pendingUrls is the id DownloadManager gave to the enqueued request.
        long id = (Long) a.pendingUrls.iterator().next();
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        // The request carries the page's user agent and the site cookie as headers.
        assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getRequestHeaders().containsAll(
                List.of(Pair.create("User-Agent", "Agent/1"), Pair.create("Cookie", "sid=42"))));
        // A completion broadcast for another id (id + 1) shows no toast. Only the queued id
        // produces "Download complete".
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertFalse(ShadowToast.showedToast("Download complete"));
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // A non-http scheme is refused with the failure toast, and no request is queued: the count
        // stays at 1.
        d.onDownloadStart("ftp://files.store.example/manual.pdf", "Agent/1", null, "application/pdf", 10);
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test // M14
    public void scanButtonShrinksOnScrollDownAndExtendsOnScrollUp() {
        CharSequence label = a.scanFab.getText();
        a.selectTab(1);
        a.selectTab(0);
        // Scrolling down to 200 shrinks the button to an empty label. A 5-pixel move back up (to
        // 195) keeps it shrunk, and returning to 100 restores the original label.
        home.webView.scrollTo(0, 200);
        assertEquals("", a.scanFab.getText().toString());
        home.webView.scrollTo(0, 195);
        assertEquals("", a.scanFab.getText().toString());
        home.webView.scrollTo(0, 100);
        assertEquals(label, a.scanFab.getText());
        // Scrolls from a tab that is not shown are ignored.
        a.tabs[1].webView.scrollTo(0, 500); // a background tab does not change it
        assertEquals(label, a.scanFab.getText());
    }

    @Test // M15
    public void backGoesThroughWebHistoryThenHomeThenLeaves() {
        a.selectTab(2);
        ShadowWebView web = shadowOf(a.tabs[2].webView);
        // With web history, back calls goBack once and stays on tab 2. Without history it returns
        // to home. Back on home finishes the activity.
        web.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(2, a.selectedTab);
        web.setCanGoBack(false);
        a.onBackPressed();
        assertEquals(0, a.selectedTab);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test // M17: the host has no print service, so PrintManager.print only logs that it was reached
    public void printMessageFromSitePagePrints() throws Exception {
        // Gets the bridge object registered under that name on the home web view. setAccessible
        // lets the reflective call run whatever the class's access.
        Object bridge = shadowOf(home.webView).getJavascriptInterface("polApp");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "print");
        idle();
        home.webView.loadUrl("https://other.example/");
        // The second message comes from a page on another host and does not print, so only one
        // PrintManager log entry is expected.
        post.invoke(bridge, "print"); // another site's page cannot print through the bridge
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size());
    }

    @Test // M18
    public void insetsPadToolbarAndSidesAndHideBottomBarWithKeyboard() {
        View root = a.findViewById(R.id.root);
        for (boolean ime : new boolean[] {true, false}) {
            // System bars are 10/50/20/30 (left, top, right, bottom) and the keyboard is 400 at
            // the bottom. Only the keyboard's visibility changes between the two passes.
            root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setInsets(WindowInsets.Type.systemBars(), Insets.of(10, 50, 20, 30))
                    .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 400))
                    .setVisible(WindowInsets.Type.ime(), ime).build());
            assertEquals(50, a.toolbar.getPaddingTop());
            assertEquals(10, root.getPaddingLeft());
            assertEquals(20, root.getPaddingRight());
            // The bottom padding is the keyboard height when it is shown and 0 otherwise; the
            // 30-pixel system bar bottom is not added in either case.
            assertEquals(ime ? 400 : 0, root.getPaddingBottom());
            assertEquals(ime ? View.GONE : View.VISIBLE, a.bottomNav.getVisibility());
        }
    }

    @Test
    public void reloadTriesFailedThenCurrentThenFallbackThenStartAddress() {
        // A failed tab reloads its failed address first.
        home.failed = true;
        home.failedUrl = U + "a";
        a.reloadTab(home);
        assertEquals(U + "a", last(home));
        home.webView.loadUrl(U + "b");
        a.reloadTab(home);
        assertEquals(U + "b", last(home));
        // about:blank counts as no page, so reload falls through to fallbackUrl.
        home.webView.loadUrl("about:blank");
        home.fallbackUrl = U + "c";
        a.reloadTab(home);
        assertEquals(U + "c", last(home));
        home.webView.loadUrl("about:blank");
        // A javascript: fallback is not used, so reload ends at the start address U.
        home.fallbackUrl = "javascript:void(0)";
        a.reloadTab(home);
        assertEquals(U, last(home));
        // The quote tab reloads quoteUrl when its page is blank.
        a.quoteUrl = U + "PageFiles/12.html";
        a.selectTab(3);
        a.tabs[3].webView.loadUrl("about:blank");
        a.reloadTab(a.tabs[3]);
        assertEquals(a.quoteUrl, last(a.tabs[3]));
    }
}
