/*
 * Checks that MainActivity, once started against the shop server, finds the quote page, stores it
 * in prefs under "quoteUrl" and deletes old photos from the camera cache. It also checks that a
 * 404 for that page, and only for that page, clears it, loads the get-a-quote page and finds the
 * page again. The server is started once for the class and shared by both tests. start() blocks
 * until discovery has set quoteUrl, so each test begins after the first search is done.
 */
package za.co.zenrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.scan.Tab;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteDiscoveryTest {
    static final String QUOTE = "https://www.store.example/PageFiles/12.html";
    static ShopServer shop;

    @BeforeClass public static void up() throws IOException { shop = ShopServer.start(); }
    @AfterClass public static void down() { shop.stop(); }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits with a 20 000 ms limit until quoteUrl is set, so callers see the discovered page
        // and not a half-started activity.
        Host.settle(() -> activity.quoteUrl != null, 20_000);
        return activity;
    }

    @Test public void startFindsQuotePageAndDeletesOldPhotos() throws Exception {
        File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        camera.mkdirs();
        File old = new File(camera, "plate_old.jpg"), recent = new File(camera, "plate_new.jpg");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // 25 × 3 600 000 ms = 90 000 000 ms, so the old file is dated 25 hours back. The recent
        // file keeps its fresh creation time and must survive the cleanup.
        old.setLastModified(System.currentTimeMillis() - 25 * 3_600_000L);
        MainActivity activity = start();
        assertEquals(QUOTE, activity.quoteUrl);
        assertEquals(QUOTE, activity.prefs.getString("quoteUrl", null));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test public void missingQuotePageIsForgottenAndFoundAgain() throws Exception {
        MainActivity activity = start();
        // Selecting tab index 3 is expected to load the discovered quote page into that tab's
        // WebView.
        activity.selectTab(3);
        Tab tab = activity.tabs[3];
        assertEquals(QUOTE, shadowOf(tab.webView).getLastLoadedUrl());
        // A 404 on an ordinary product page must leave the stored quote page alone.
        notFound(tab.webView, "https://www.store.example/products/p9");
        assertEquals(QUOTE, activity.quoteUrl);
        // A 404 for the quote URL itself is what makes the activity forget the page, drop the pref
        // and go back to searching.
        notFound(tab.webView, QUOTE);
        assertNull(activity.quoteUrl);
        assertFalse(activity.prefs.contains("quoteUrl"));
        assertEquals("https://www.store.example/get-a-quote", shadowOf(tab.webView).getLastLoadedUrl());
        Host.settle(() -> activity.quoteUrl != null, 20_000);
        assertEquals(QUOTE, activity.prefs.getString("quoteUrl", null));
    }

    static void notFound(WebView view, String url) {
        // Builds a WebResourceRequest without a real WebView. The proxy answers getUrl with the
        // given address and answers every other method with true, so boolean queries such as the
        // main-frame check read as true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : true);
        // Feeds the error straight into the client MainActivity installed, with status 404 and no
        // headers or body.
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, request,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
    }
}
