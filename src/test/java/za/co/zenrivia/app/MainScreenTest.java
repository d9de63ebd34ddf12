/*
 * Robolectric tests of MainActivity's tab switching, deep links, state recreation, toolbar menu,
 * contact sheet, search, load-error panels, pull to refresh, link routing and intent-to-tab
 * mapping. Each test starts a fresh activity through the controller c, so a test can also recreate
 * the activity or deliver new intents. The helpers build view intents, fake web requests and a
 * pull gesture, and read the last loaded address of a tab through its shadow web view.
 */
package za.co.zenrivia.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.scan.QuoteWebViewClient;
import app.scan.Tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static za.co.zenrivia.app.MainActivity.TAB_URLS;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * P1 is a product page and QUOTE a page under PageFiles. The tests expect these to open in tab
     * 1 and tab 3.
     */
    static final String HOME = TAB_URLS[0], P1 = "https://www.store.example/products/pump-1",
            QUOTE = "https://www.store.example/PageFiles/12.html";
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before public void start() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    static String last(MainActivity m, int i) { return shadowOf(m.tabs[i].webView).getLastLoadedUrl(); }
    static Intent view(String u) { return new Intent(Intent.ACTION_VIEW, Uri.parse(u)); }
    /**
     * The cast shows that each tab's web view uses a QuoteWebViewClient.
     */
    QuoteWebViewClient client(int i) { return (QuoteWebViewClient) shadowOf(a.tabs[i].webView).getWebViewClient(); }
    String panelTitle() { return ((TextView) a.findViewById(R.id.offline_title)).getText().toString(); }

    /**
     * A fixed GET request with a gesture, no redirect and no headers. main chooses between a
     * main-frame load and a subresource.
     */
    static WebResourceRequest req(String u, boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(u); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; } public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; } public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Drags 390 pixels downward from y=10 to y=400 at x=100, dispatched through the view tree like
     * a real pull.
     */
    static void pull(View v) {
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
    }

    @Test public void m2TabsOwnWebViewsBasketReloadReselect() {
        // Tapping tab 1 loads its start address and hides tab 0's container. Tapping it again
        // after navigating to P1 takes it back to the start address.
        a.bottomNav.menuView.buttons[1].performClick();
        assertEquals(TAB_URLS[1], last(a, 1));
        assertEquals(View.GONE, a.tabs[0].container.getVisibility());
        assertEquals(View.VISIBLE, a.tabs[1].container.getVisibility());
        a.loadUrl(a.tabs[1], P1);
        a.bottomNav.menuView.buttons[1].performClick();
        assertEquals(TAB_URLS[1], last(a, 1));
        a.quoteUrl = QUOTE;
        // Selecting the quote tab loads quoteUrl when one is set.
        a.bottomNav.setSelectedItemId(R.id.tab_quote);
        assertEquals(QUOTE, last(a, 3));
        // The first visit to the basket loads it. Leaving and coming back counts as exactly one
        // reload.
        a.bottomNav.setSelectedItemId(R.id.tab_basket);
        a.bottomNav.setSelectedItemId(R.id.tab_home);
        a.bottomNav.setSelectedItemId(R.id.tab_basket);
        assertEquals(1, shadowOf(a.tabs[4].webView).getReloadInvocations());
    }

    @Test public void m3DeepLinksAtLaunchAndWhileRunning() {
        // A launch link given over http with a query opens the specials tab on the https address
        // and keeps the query.
        MainActivity b = Robolectric.buildActivity(MainActivity.class,
                view("http://www.store.example/current-specials?p=2")).setup().get();
        assertEquals(R.id.tab_specials, b.bottomNav.getSelectedItemId());
        assertEquals("https://www.store.example/current-specials?p=2", last(b, 2));
        c.newIntent(view(P1));
        assertEquals(1, a.selectedTab);
        assertEquals(P1, last(a, 1));
        // A link to another host does not change the selected tab.
        c.newIntent(view("https://other.example/basket"));
        assertEquals(1, a.selectedTab);
    }

    @Test public void m4RecreateKeepsTabAndSiteAddresses() {
        a.selectTab(1);
        shadowOf(a.tabs[1].webView).pushEntryToHistory(P1);
        shadowOf(a.tabs[0].webView).pushEntryToHistory("https://other.example/");
        // After recreate the selected tab and its site address are kept.
        c.recreate();
        MainActivity r = c.get();
        assertEquals(1, r.selectedTab);
        assertEquals(P1, last(r, 1));
        r.selectTab(0);
        // Tab 0 had a foreign address, which is not kept, so selecting it loads the home address.
        assertEquals(HOME, last(r, 0));
    }

    @Test public void m5ToolbarMenuItems() {
        ShadowActivity s = shadowOf(a);
        WebView w = a.tabs[0].webView;
        s.clickMenuItem(R.id.action_share);
        Intent share = s.getNextStartedActivity();
        assertEquals("Share", share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // Share starts a chooser titled "Share" around a text intent holding the page title, a
        // newline and the address.
        assertEquals(w.getTitle() + "\n" + HOME, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(w).pushEntryToHistory(P1);
        s.clickMenuItem(R.id.action_refresh);
        assertEquals(P1, last(a, 0));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "B";
        // Registers one browsable handler for a generic https link so the browser action has a
        // package to target. The opened intent names that package and carries the current address.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view("https://www.example.com/").addCategory(Intent.CATEGORY_BROWSABLE), browser);
        s.clickMenuItem(R.id.action_browser);
        Intent open = s.getNextStartedActivity();
        assertEquals("org.browser", open.getPackage());
        assertEquals(P1, open.getDataString());
        s.clickMenuItem(R.id.action_about);
        // The about dialog's message must end with the expected version string.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("1.2.2"));
        s.clickMenuItem(R.id.action_rate);
        assertTrue(s.getNextStartedActivity().getDataString().contains("writereview"));
        a.selectTab(1);
        s.clickMenuItem(R.id.action_signin);
        // On tab 1, sign-in runs script containing the login page name.
        assertTrue(shadowOf(a.tabs[1].webView).getLastEvaluatedJavascript().contains("Login.php"));
        a.quoteUrl = QUOTE;
        a.selectTab(3);
        // On the quote tab, sign-in switches to home and waits for its page to finish. The script
        // then runs and the pending flag is cleared.
        s.clickMenuItem(R.id.action_signin);
        assertEquals(0, a.selectedTab);
        client(0).onPageFinished(w, HOME);
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("Login.php"));
        assertFalse(a.signInRequested);
        s.clickMenuItem(R.id.action_scan);
        assertEquals(ScanActivity.class.getName(), s.getNextStartedActivityForResult().intent.getComponent().getClassName());
        s.clickMenuItem(R.id.action_contact);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void m6ContactRowsStartIntentAndClose() {
        // Six rows. The first five start intents checked by a prefix of their action and data. The
        // last row, the form, starts nothing.
        int[] rows = {R.id.c_whatsapp, R.id.c_call, R.id.c_email, R.id.c_map, R.id.c_rate, R.id.c_form};
        String[] want = {"VIEW https://wa.me/", "DIAL tel:", "SENDTO mailto:", "VIEW https://maps.google.", "VIEW https://search.google.com/"};
        a.selectTab(2);
        for (int i = 0; i < rows.length; i++) {
            shadowOf(a).clickMenuItem(R.id.action_contact);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(rows[i]).performClick();
            // Each row click closes the sheet before the next loop opens a new one.
            assertFalse(sheet.isShowing());
            Intent in = shadowOf(a).getNextStartedActivity();
            // Joining the action and data string lets one prefix check both, for example
            // "android.intent.action.DIAL tel:".
            if (i < want.length) assertTrue((in.getAction() + " " + in.getDataString()).startsWith("android.intent.action." + want[i]));
            else assertNull(in);
        }
        // The form row switches from tab 2 to home and loads the contact page there.
        assertEquals(0, a.selectedTab);
        assertEquals("https://www.store.example/contact-us", last(a, 0));
    }

    @Test public void m7ToolbarSearchOpensSiteSearchInShop() {
        SearchView sv = (SearchView) a.searchMenuItem.getActionView();
        // A blank query is ignored, and tab 1 has not been created yet, so tabs are built only
        // when first shown.
        sv.setQuery("   ", true);
        assertNull(a.tabs[1]);
        sv.setQuery("cr 3", true);
        assertEquals(1, a.selectedTab);
        // The space in "cr 3" is encoded as %20 in the search address.
        assertEquals("https://www.store.example/index.php?LangID=en&PageID=Search&q=cr%203", last(a, 1));
    }

    @Test public void m8LoadingErrorsQuote404RendererCrash() {
        QuoteWebViewClient cl = client(0);
        WebView w = a.tabs[0].webView;
        cl.onPageStarted(w, P1, null);
        // The progress bar shows when a load starts, styling script containing polapp-css is
        // injected at commit, and the bar hides when the load finishes.
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        cl.onPageCommitVisible(w, P1);
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("polapp-css"));
        cl.onPageFinished(w, P1);
        assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
        // A subresource error leaves the panel hidden. A main-frame one shows the offline title
        // and hides the web view.
        cl.onReceivedError(w, req(P1 + ".png", false), offline);
        assertEquals(View.GONE, a.offlineView.getVisibility());
        cl.onReceivedError(w, req(P1, true), offline);
        assertEquals(a.getString(R.string.offline_title), panelTitle());
        assertEquals(View.INVISIBLE, w.getVisibility());
        // An HTTP 500 switches the panel to the server title, and an SSL error switches it to the
        // secure-connection title.
        cl.onReceivedHttpError(w, req(P1, true), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(a.getString(R.string.server_title), panelTitle());
        cl.onReceivedSslError(w, new SslErrorHandler(), new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, P1));
        assertEquals(a.getString(R.string.secure_title), panelTitle());
        assertEquals(View.VISIBLE, a.offlineView.getVisibility());
        // Retry hides the panel and reloads the failed address.
        a.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, a.offlineView.getVisibility());
        assertEquals(P1, last(a, 0));
        // A renderer crash is reported as handled. The old web view is replaced and destroyed, and
        // the new one reloads P1.
        assertTrue(cl.onRenderProcessGone(w, null));
        assertNotSame(w, a.tabs[0].webView);
        assertTrue(shadowOf(w).wasDestroyCalled());
        assertEquals(P1, last(a, 0));
        a.quoteUrl = QUOTE;
        a.prefs.edit().putString("quoteUrl", QUOTE).commit();
        a.selectTab(3);
        // A 404 on the quote page clears quoteUrl in memory and in prefs, and the quote tab falls
        // back to its start address.
        client(3).onReceivedHttpError(a.tabs[3].webView, req(QUOTE, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertNull(a.quoteUrl);
        assertFalse(a.prefs.contains("quoteUrl"));
        assertEquals(TAB_URLS[3], last(a, 3));
    }

    @Test public void m9PullRefreshesExceptQuotePages() {
        Tab t = a.tabs[0];
        shadowOf(t.webView).pushEntryToHistory(P1);
        // A pull reloads the current history entry.
        pull(t.container);
        assertEquals(P1, last(a, 0));
        client(0).onPageFinished(t.webView, P1);
        // Once a quote page has started, a pull does not reload, so the last load stays P1.
        client(0).onPageStarted(t.webView, QUOTE, null);
        shadowOf(t.webView).pushEntryToHistory(QUOTE);
        pull(t.container);
        assertEquals(P1, last(a, 0));
    }

    @Test public void linkRoutingTable() {
        QuoteWebViewClient cl = client(0);
        WebView w = a.tabs[0].webView;
        // Columns: address, expected return of shouldOverrideUrlLoading, and the action of any
        // intent started (null for none). A true return with no intent means the app handled the
        // link in-app or blocked it.
        Object[][] rows = {
                {"tel:+15550100000", true, Intent.ACTION_DIAL}, {"mailto:a@shop.example", true, Intent.ACTION_SENDTO},
                {"https://m.facebook.com/shop", true, Intent.ACTION_VIEW}, {"https://maps.google.co.za/?q=x", true, Intent.ACTION_VIEW},
                {"http://other.example/", true, Intent.ACTION_VIEW}, {"https://other.example/", false, null},
                {P1, false, null}, {"about:blank", false, null}, {"file:///etc/hosts", true, null},
                {"http://WWW.store.example/x?y=1", true, null}, {"https://store.example/basket", true, null},
                {"https://www.store.example/get-a-quote", true, null}};
        for (Object[] r : rows) {
            assertEquals((String) r[0], r[1], cl.shouldOverrideUrlLoading(w, req((String) r[0], true)));
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals((String) r[0], r[2], in == null ? null : in.getAction());
        }
        // The uppercase-host http link reloads inside tab 0 as lowercase https with its query
        // kept.
        assertEquals("https://www.store.example/x?y=1", last(a, 0));
        // The bare-domain basket link went to tab 4, and the get-a-quote link left tab 3 selected.
        assertEquals(TAB_URLS[4], last(a, 4));
        assertEquals(3, a.selectedTab);
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(cl.shouldOverrideUrlLoading(w, req(
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fwww.store.example%2Fapp;end", true)));
        assertEquals("https://www.store.example/app", last(a, 0));
    }

    @Test public void handleIntentMapsPathsToTabs() {
        String[] urls = {"https://www.store.example/basket", "http://store.example/get-a-quote", P1, QUOTE,
                "https://www.store.example/current-specials?p=1", "https://www.store.example/about-us"};
        // Expected tab for each address: basket 4, get-a-quote 3, products 1, PageFiles 3,
        // current-specials 2, anything else 0.
        int[] tabs = {4, 3, 1, 3, 2, 0};
        for (int i = 0; i < urls.length; i++) {
            assertTrue(a.handleIntent(view(urls[i])));
            assertEquals(urls[i], tabs[i], a.selectedTab);
        }
        assertEquals(QUOTE, last(a, 3));
        assertEquals("https://www.store.example/about-us", last(a, 0));
        // A site link with an explicit port and a non-view action are both refused and leave the
        // last selection (0) in place.
        assertFalse(a.handleIntent(view("https://www.store.example:8443/basket")));
        assertFalse(a.handleIntent(new Intent(Intent.ACTION_SEND, Uri.parse("https://www.store.example/basket"))));
        assertEquals(0, a.selectedTab);
    }

    @Test public void saveRestoreKeepOnlySiteHttps() {
        Bundle in = new Bundle();
        // Tab 9 is out of range and restores as 0. Of the saved addresses, only https ones on the
        // site survive: the http and foreign entries become null.
        in.putInt("tab", 9);
        in.putStringArray("urls", new String[] {P1, "http://www.store.example/products", "https://other.example/", null, TAB_URLS[4]});
        ActivityController<MainActivity> rc = Robolectric.buildActivity(MainActivity.class).setup(in);
        MainActivity r = rc.get();
        assertEquals(0, r.selectedTab);
        assertEquals(P1, last(r, 0));
        // Index 0 was loaded into the shown tab and is no longer held. The basket entry waits for
        // its tab to be shown.
        assertArrayEquals(new String[] {null, null, null, null, TAB_URLS[4]}, r.savedUrls);
        r.selectTab(2);
        shadowOf(r.tabs[2].webView).pushEntryToHistory("https://other.example/x");
        Bundle out = new Bundle();
        rc.saveInstanceState(out);
        assertEquals(2, out.getInt("tab"));
        // On save, the foreign address now in tab 2 is written as null, while P1 and the
        // still-pending basket address are kept.
        assertArrayEquals(new String[] {P1, null, null, null, TAB_URLS[4]}, out.getStringArray("urls"));
    }
}
