/*
 * Runs a five-tab storefront shell in which each bottom navigation item owns a WebView inside a
 * swipe-to-refresh container. The tab containers are stacked in one content frame and switched by
 * visibility. selectTab either moves the bottom navigation selection, leaving the work to its
 * listener, or calls showTab directly. showTab builds the tab on demand through getOrCreateTab and
 * then loads, reloads or shows the offline panel according to the tab's navigated, failed and
 * pendingUrl flags. URLs survive recreation through onSaveInstanceState and savedUrls, which seed
 * each new tab's pendingUrl once. VIEW intents map site paths onto tabs, and the toolbar menu
 * offers actions that share, reload, open a browser or click the page's sign-in link.
 */
package za.co.zenrivia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.ToolbarActionBar;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

import app.scan.ActivityCallbacks;
import app.scan.BackPressedHandler;
import app.scan.BackgroundTask;
import app.scan.ChromeClientHandler;
import app.scan.DialogClickListener;
import app.scan.DownloadCompleteReceiver;
import app.scan.DownloadStarter;
import app.scan.NetworkAvailableCallback;
import app.scan.QuoteWebViewClient;
import app.scan.ScrollFabListener;
import app.scan.Tab;
import app.scan.TabRefreshListener;
import app.scan.ToolbarClickListener;
import app.scan.ToolbarSearchListener;
import app.scan.UrlUtils;

	public class MainActivity extends AppCompatActivity {
	
	    /**
	     * TAB_IDS and TAB_URLS are parallel arrays indexed by tab position 0 to 4. showTab,
	     * handleIntent and reloadTab test positions 3 (quote) and 4 (basket) as literals, so
	     * reordering either array means updating those numbers too.
	     */
	    public static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_shop, R.id.tab_specials, R.id.tab_quote, R.id.tab_basket };
	    public static final String[] TAB_URLS = {
	            "https://www.store.example/",
	            "https://www.store.example/products",
	            "https://www.store.example/current-specials",
	            "https://www.store.example/get-a-quote",
	            "https://www.store.example/basket",
	    };
	    /**
	     * Group 1 captures the whole href value of a link whose path contains a PageFiles segment
	     * followed by a numeric .html file name.
	     */
	    public static final Pattern PAGE_LINK_PATTERN =
	            Pattern.compile("href=\"([^\"]*/PageFiles/[0-9]+\\.html)\"");
	    /**
	     * Group 1 captures a run of one or more digits.
	     */
	    public static final Pattern DIGITS_PATTERN = Pattern.compile("(\\d+)");
	    // Origins allowed for the polApp message listener and the injected start script.
	    public static final HashSet TRUSTED_ORIGINS = new HashSet<>(
	            Arrays.asList("https://www.store.example", "https://store.example"));
	
	    public MaterialToolbar toolbar;
	    public LinearProgressIndicator progressBar;
	    public FrameLayout contentContainer;
	    public View offlineView;
	    public BottomNavigationView bottomNav;
	    public MenuItem searchMenuItem;
	
	    /**
	     * Filled lazily by getOrCreateTab; a null slot means that tab has never been shown, and
	     * every loop over tabs skips nulls.
	     */
	    public final Tab[] tabs = new Tab[5];
	    /**
	     * Restored URLs for tabs not yet created; getOrCreateTab moves each entry into the new
	     * tab's pendingUrl and clears it, so it is used once.
	     */
	    public final String[] savedUrls = new String[5];
	    /**
	     * Stays -1 until the first showTab; updateProgress, loadUrl and onOptionsItemSelected
	     * check for a negative value before indexing tabs.
	     */
	    public int selectedTab = -1;
	    /**
	     * Pending WebView file chooser callback; onDestroy answers it with null so the page's
	     * request does not stay open.
	     */
	    public ValueCallback<Uri[]> fileChooserCallback;
	    public File cameraFile;
	    public Uri cameraImageUri;
	    public ActivityResultLauncher fileChooserLauncher;
	    public ActivityResultLauncher scanLauncher;
	    /**
	     * Set when sign-in is requested but the current page cannot take the scripted click; the
	     * home tab is then reloaded at its default URL.
	     */
	    public boolean signInRequested;
	    /**
	     * A single worker runs background tasks one at a time in submission order; after
	     * shutdownNow in onDestroy, execute throws RejectedExecutionException, which onCreate
	     * already catches.
	     */
	    public final ExecutorService executor = Executors.newSingleThreadExecutor();
	    /**
	     * Posts to the main thread; onDestroy removes all of its pending callbacks, including the
	     * delayed start task.
	     */
	    public final Handler handler = new Handler(Looper.getMainLooper());
	    public NetworkAvailableCallback networkCallback;
	    /**
	     * True only between onResume and onPause.
	     */
	    public boolean resumed;
	    public long lastTimeMillis;
	    public ExtendedFloatingActionButton scanFab;
	    public SharedPreferences prefs;
	    /**
	     * Stored quote page that the quote tab loads instead of its default URL; onCreate discards
	     * it unless UrlUtils.isSitePageUrl accepts it.
	     */
	    public String quoteUrl;
	    public final HashSet pendingUrls = new HashSet<>();
	
		    /**
		     * Registered for download-complete broadcasts in onCreate and unregistered in
		     * onDestroy.
		     */
		    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver(1, this);
		
		    /**
		     * If another item is selected, changing the selection hands the work to the
		     * item-selected listener; if the item is already selected, showTab runs directly so
		     * the tab is still shown and loaded.
		     */
		    public final void selectTab(int position) {
	        if (bottomNav.getSelectedItemId() != TAB_IDS[position]) {
	            bottomNav.setSelectedItemId(TAB_IDS[position]);
	        } else {
	            showTab(position); // already selected: show it directly
	        }
	    }
	
	    /**
	     * Chooses the panel text from tab.state: 1 gives the server strings, 2 the secure strings,
	     * and any other value the generic offline strings.
	     */
	    public final void showOfflineState(Tab tab) {
	        int titleRes, textRes;
	        if (tab.state == 1) {
	            titleRes = R.string.server_title;
	            textRes = R.string.server_text;
	        } else if (tab.state == 2) {
	            titleRes = R.string.secure_title;
	            textRes = R.string.secure_text;
	        } else {
	            titleRes = R.string.offline_title;
	            textRes = R.string.offline_text;
	        }
	        ((TextView) findViewById(R.id.offline_title)).setText(titleRes);
	        ((TextView) findViewById(R.id.offline_text)).setText(textRes);
	        offlineView.setVisibility(View.VISIBLE);
	    }
	
	    /**
	     * Shows one tab. It hides the other containers, collapses an open search, sets the scan
	     * button and starts the first load or a basket reload, then syncs the offline panel and
	     * progress bar with this tab.
	     */
	    public final void showTab(int position) {
	        Tab tab = getOrCreateTab(position);
	
	        // Visibility only needs rewriting when the selection changes; the loop touches only
	        // tabs that already exist.
	        if (selectedTab != position) {
	            for (Tab other : tabs) {
	                if (other != null) other.container.setVisibility(other == tab ? View.VISIBLE : View.GONE);
	            }
	            selectedTab = position;
	        }
	
	        // Set again unconditionally so the tab is visible even when the loop above was
	        // skipped.
	        tab.container.setVisibility(View.VISIBLE);
	        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
	            searchMenuItem.collapseActionView();
	        }
	        // The scan button appears only on the home tab (0) and the shop tab (1).
	        scanFab.setVisibility(position == 0 || position == 1 ? View.VISIBLE : View.GONE);
	
	        // On the first show the URL is picked in this order: pendingUrl (restored state or a
	        // deep link), then the stored quoteUrl for tab 3, then the default. For example, tab 3
	        // with no pendingUrl and a stored quoteUrl loads quoteUrl.
	        if (!tab.navigated) {
	            String url = (tab.pendingUrl != null) ? tab.pendingUrl
	                    : (position == 3 && quoteUrl != null) ? quoteUrl
	                    : TAB_URLS[position];
	            tab.pendingUrl = null;
	            loadUrl(tab, url);
	        } else if (position == 4 && !tab.failed) {
	            tab.webView.reload(); // Basket always refreshes
	        }
	
	        if (tab.failed) showOfflineState(tab);
	        else offlineView.setVisibility(View.GONE);
	
	        updateProgress(tab);
	    }
	
	    /**
	     * A new tab starts with progress 100 so the progress bar stays hidden until loading
	     * reports a lower value. Its pendingUrl is taken from savedUrls and the slot is cleared.
	     */
	    public final Tab getOrCreateTab(int position) {
	        if (tabs[position] == null) {
	            Tab tab = new Tab();
	            tab.progress = 100;
	            tab.index = position;
	            tab.pendingUrl = savedUrls[position];
	            savedUrls[position] = null;
	            setUpTab(tab);
	            tabs[position] = tab;
	        }
	        return tabs[position];
	    }
	
	    /**
	     * Only the tab being displayed drives the bar. Progress below 100 is shown with a floor of
	     * 5 so a starting load is visible: 0 shows 5 and 60 shows 60. At 100 the bar becomes
	     * INVISIBLE, which keeps its layout space.
	     */
	    public final void updateProgress(Tab tab) {
	        if (selectedTab < 0 || tabs[selectedTab] != tab) return;
	        if (tab.progress < 100) {
	            progressBar.setVisibility(View.VISIBLE);
	            progressBar.setProgressCompat(Math.max(5, tab.progress), true);
	        } else {
	            progressBar.setVisibility(View.INVISIBLE);
	        }
	    }
	
	    @Override
	    public final void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	
	        // Content draws behind the system bars; the insets listener set up below handles
	        // padding.
	        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
	        setContentView(R.layout.activity_main);
	
	        prefs = getSharedPreferences("app", MODE_PRIVATE);
	        quoteUrl = prefs.getString("quoteUrl", null);
	        // A stored quote URL that fails the site page check is dropped, so the quote tab falls
	        // back to its default URL.
	        if (quoteUrl != null && !UrlUtils.isSitePageUrl(quoteUrl)) quoteUrl = null;
	
	        toolbar = findViewById(R.id.toolbar);
	        progressBar = findViewById(R.id.progress);
	        contentContainer = findViewById(R.id.content);
	        offlineView = findViewById(R.id.offline);
	        bottomNav = findViewById(R.id.bottom_nav);
	
	        // Install the toolbar as the action bar
	        Toolbar actionBarToolbar = toolbar;
	        // Installs the toolbar as the support action bar by working on the delegate directly.
	        // This path throws if the window decor already supplies a bar, destroys any previous
	        // bar, builds a ToolbarActionBar titled with the activity title and wires its window
	        // callback, then rebuilds the options menu.
	        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
	        if (delegate.mHost instanceof Activity) {
	            delegate.ensureWindowCallback();
	            ActionBar actionBar = delegate.mActionBar;
	            if (actionBar instanceof WindowDecorActionBar) {
	                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
	            }
	            delegate.mMenuInflater = null;
	            if (actionBar != null) {
	                actionBar.onDestroy();
	            }
	            delegate.mActionBar = null;
	            if (actionBarToolbar != null) {
	                Object host = delegate.mHost;
	                ToolbarActionBar toolbarActionBar = new ToolbarActionBar(actionBarToolbar,
	                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.mTitle, delegate.mAppCompatWindowCallback);
	                delegate.mActionBar = toolbarActionBar;
	                delegate.mAppCompatWindowCallback.mActionBarCallback = toolbarActionBar.mWindowCallback;
	                actionBarToolbar.setBackInvokedCallbackEnabled(true);
	            } else {
	                delegate.mAppCompatWindowCallback.mActionBarCallback = null;
	            }
	            delegate.invalidateOptionsMenu();
	        }
	        // The title text is hidden and the logo view takes clicks instead.
	        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
	        findViewById(R.id.logo).setOnClickListener(new ToolbarClickListener(this, 0));
	
	        // Edge-to-edge
	        View root = findViewById(R.id.root);
	        ActivityCallbacks insetsListener = new ActivityCallbacks(this, 0);
	        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
	        
	        Window window = getWindow();
	        SoftwareKeyboardControllerCompat controller = new SoftwareKeyboardControllerCompat(root);
	        WindowInsetsControllerCompat.Impl insetsController;
	        // The insets controller implementation is chosen by API level (30+, 26 to 29, and
	        // older). On each of them, light status and navigation bar appearance is requested,
	        // which gives dark icons.
	        if (Build.VERSION.SDK_INT >= 30) {
	            WindowInsetsControllerCompat.Impl30 platformController = new WindowInsetsControllerCompat.Impl30(window.getInsetsController(), controller);
	            insetsController = platformController;
	            platformController.mWindow = window;
	        } else if (Build.VERSION.SDK_INT >= 26) {
	            insetsController = new WindowInsetsControllerCompat.Impl26(window, controller);
	        } else {
	            insetsController = new WindowInsetsControllerCompat.Impl20(window, controller);
	        }

	        insetsController.setAppearanceLightStatusBars(true);
	        insetsController.setAppearanceLightNavigationBars(true);
	
	        // Cookies are accepted app-wide; onPause flushes them to storage.
	        CookieManager.getInstance().setAcceptCookie(true);
	
	        // File chooser and scanner result callbacks.
	        fileChooserLauncher = registerForActivityResult(new ActivityResultContract(3), new ActivityCallbacks(this, 2));
	        // Both launchers are registered in onCreate because the Activity Result API requires
	        // registration before the activity is started; scanLauncher is launched from the scan
	        // menu item.
	        scanLauncher = registerForActivityResult(new ActivityResultContract(3), new ActivityCallbacks(this, 3));
	
	        scanFab = findViewById(R.id.fab_scan);
	        scanFab.setOnClickListener(new ToolbarClickListener(this, 1));
	
	        // Separate listeners handle a newly selected item and a reselected item.
	        bottomNav.setOnItemSelectedListener(new ActivityCallbacks(this, 4));
	        bottomNav.setOnItemReselectedListener(new ActivityCallbacks(this, 5));
	
	        findViewById(R.id.retry).setOnClickListener(new ToolbarClickListener(this, 2));
	
	        // Back press handling.
	        getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this));
	
	        // Register the download-complete receiver
	        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
	        // The receiver is registered through the API-specific path; the newer paths pass an
	        // extra flags argument.
	        if (Build.VERSION.SDK_INT >= 33) {
	            ContextCompat.Api33Impl.registerReceiver(this, downloadReceiver, filter, null, null, 2);
	        } else if (Build.VERSION.SDK_INT >= 26) {
	            ContextCompat.Api26Impl.registerReceiver(this, downloadReceiver, filter, null, null, 2);
	        } else {
	            registerReceiver(downloadReceiver, filter, null, null);
	        }
	
	        // Register a default network callback
	        try {
	            // If registration throws, networkCallback is left null so onDestroy skips
	            // unregistering it.
	            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	            if (cm != null) {
	                networkCallback = new NetworkAvailableCallback(this);
	                cm.registerDefaultNetworkCallback(networkCallback);
	            }
	        } catch (Exception e) {
	            networkCallback = null;
	        }
	
	        // Delayed start task; waits longer when a quote URL is stored
	        handler.postDelayed(new BackgroundTask(this, 0),
	                quoteUrl == null ? 0L : 3000L);
	
	        // Background work off the main thread
	        try { executor.execute(new BackgroundTask(this, 1)); }
	        catch (RejectedExecutionException ignored) {}
	
	        // On recreation the saved tab index is clamped to 0 to 4. For example, -1 (saved
	        // before any tab was shown) becomes 0. Saved URLs are used only when the array has
	        // exactly five entries, and each entry must pass isSiteHttpsUrl; failing entries stay
	        // null.
	        if (savedInstanceState != null) {
	            String[] saved = savedInstanceState.getStringArray("urls");
	            int tabIndex = savedInstanceState.getInt("tab", 0);
	            if (tabIndex < 0 || tabIndex >= tabs.length) tabIndex = 0;
	            if (saved != null && saved.length == tabs.length) {
	                for (int i = 0; i < saved.length; i++) {
	                    if (UrlUtils.isSiteHttpsUrl(saved[i])) savedUrls[i] = saved[i];
	                }
	            }
	            selectTab(tabIndex);
	        } else {
	            // handleIntent returns true when it already selected a tab for a site link;
	            // otherwise the home tab opens.
	            if (!handleIntent(getIntent())) selectTab(0);
	        }
	    }
	
	    /**
	     * Keeps searchMenuItem so showTab can collapse the search; the unlimited max width lets
	     * the expanded search view span the toolbar.
	     */
	    @Override
	    public final boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.top_bar, menu);
	        searchMenuItem = menu.findItem(R.id.action_search);
	        SearchView searchView = (SearchView) searchMenuItem.getActionView();
	        if (searchView != null) {
	            searchView.setQueryHint(getString(R.string.search_hint));
	            searchView.setMaxWidth(Integer.MAX_VALUE);
	            searchView.setOnQueryTextListener(new ToolbarSearchListener(18, this));
	        }
	        return true;
	    }
	
	    /**
	     * Pending handler work is removed first so the delayed start task cannot run against a
	     * destroyed activity. unregisterReceiver is wrapped because it throws when the receiver is
	     * not registered. Each WebView is stopped and detached from its container before being
	     * destroyed.
	     */
	    @Override
	    public final void onDestroy() {
	        handler.removeCallbacksAndMessages(null);
	        try {
	            unregisterReceiver(downloadReceiver);
	        } catch (Exception ignored) {}
	        if (networkCallback != null) {
	            try {
	                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	                cm.unregisterNetworkCallback(networkCallback);
	            } catch (Exception ignored) {}
	        }
	        if (fileChooserCallback != null) {
	            fileChooserCallback.onReceiveValue(null);
	            fileChooserCallback = null;
	        }
	        for (Tab tab : tabs) {
	            if (tab != null) {
	                tab.webView.stopLoading();
	                tab.container.removeAllViews();
	                tab.webView.destroy();
	            }
	        }
	        executor.shutdownNow();
	        super.onDestroy();
	    }
	
	    /**
	     * The result is ignored: an intent that is not a site link leaves the current tab
	     * unchanged.
	     */
	    @Override
	    public final void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        handleIntent(intent);
	    }
	
	    /**
	     * current is null before any tab is shown. Share, refresh and open-in-browser then fail
	     * their guards and fall through to super, as do share and browser when the URL does not
	     * start with http.
	     */
	    @Override
	    public final boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        Tab current = (selectedTab >= 0) ? tabs[selectedTab] : null;
	        String currentUrl = current == null ? null : current.webView.getUrl();
	
	        // Uses the theme's bottom sheet dialog style when the attribute resolves, otherwise
	        // the design library's light bottom sheet style.
	        if (id == R.id.action_contact) {
	            TypedValue out = new TypedValue();
	            int theme = getTheme().resolveAttribute(
	                    R.attr.bottomSheetDialogTheme, out, true)
	                    ? out.resourceId
	                    : R.style.Theme_Design_Light_BottomSheetDialog;
	            BottomSheetDialog sheet = new BottomSheetDialog(this, theme);
	            sheet.cancelable = true;
	            sheet.canceledOnTouchOutside = true;
	
	            sheet.edgeToEdgeCallback = new BottomSheetDialog.EdgeToEdgeCallback(sheet);
	            sheet.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
	            sheet.edgeToEdgeEnabled = sheet.getContext().getTheme()
	                    .obtainStyledAttributes(new int[]{ R.attr.enableEdgeToEdge })
	                    .getBoolean(0, false);
	            sheet.edgeToEdgeEnabled = sheet.getContext().getTheme()
	                    .obtainStyledAttributes(new int[]{ R.attr.enableEdgeToEdge })
	                    .getBoolean(0, false);
	            // Inflated against contentContainer for its layout params but not attached, since
	            // the sheet becomes its parent through setContentView.
	            View sheetView = getLayoutInflater().inflate(R.layout.sheet_contact, contentContainer, false);
	            sheetView.findViewById(R.id.c_whatsapp).setOnClickListener(new DialogClickListener(this, sheet, 0));
	            sheetView.findViewById(R.id.c_call).setOnClickListener(new DialogClickListener(this, sheet, 1));
	            sheetView.findViewById(R.id.c_email).setOnClickListener(new DialogClickListener(this, sheet, 2));
	            sheetView.findViewById(R.id.c_map).setOnClickListener(new DialogClickListener(this, sheet, 3));
	            sheetView.findViewById(R.id.c_rate).setOnClickListener(new DialogClickListener(this, sheet, 4));
	            sheetView.findViewById(R.id.c_form).setOnClickListener(new DialogClickListener(this, sheet, 5));
	            sheet.setContentView(sheetView);
	            sheet.show();
	            return true;
	
	        } else if (id == R.id.action_scan) {
	            Intent intent = new Intent(this, ScanActivity.class);
	            scanLauncher.launch(intent);
	            return true;
	        } else if (id == R.id.action_rate) {
	            android.net.Uri uri = android.net.Uri.parse(
	                    "https://search.google.com/local/writereview?placeid=YOUR_PLACE_ID");
	            startSafely(new Intent(Intent.ACTION_VIEW, uri));
	            return true;
	        } else if (id == R.id.action_signin) {
	            // When the current tab shows a loaded site HTTPS page that is not a site page URL,
	            // a script clicks the login link on it; its result is discarded because the
	            // callback is null. Otherwise the flag is set and the home tab is reloaded at its
	            // default URL.
	            if (current != null && !current.failed && UrlUtils.isSiteHttpsUrl(currentUrl)
	                    && !UrlUtils.isSitePageUrl(currentUrl)) {
	                current.webView.evaluateJavascript(
	                        "(function(){var a=document.querySelector('#next_to_logo a.mb,a[href*=\"Login.php\"]');if(a){a.click();return 'ok';}return 'none';})()",
	                        null);
	            } else {
	                signInRequested = true;
	                selectTab(0);
	                loadUrl(getOrCreateTab(0), TAB_URLS[0]);
	            }
	            return true;
	        } else if (id == R.id.action_share && currentUrl != null && currentUrl.startsWith("http")) {
	            Intent share = new Intent(Intent.ACTION_SEND);
	            share.setType("text/plain");
	            String title = current.webView.getTitle();
	            // The shared text is the page title on one line followed by the URL, or the URL
	            // alone when the title is null.
	            share.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + "\n") + currentUrl);
	            startSafely(Intent.createChooser(share, getString(R.string.action_share)));
	            return true;
	        } else if (id == R.id.action_refresh && current != null) {
	            reloadTab(current);
	            return true;
	        } else if (id == R.id.action_browser && currentUrl != null && currentUrl.startsWith("http")) {
	            openInBrowser(android.net.Uri.parse(currentUrl));
	            return true;
	        } else if (id == R.id.action_about) {
	            // Fills the builder's parameters directly with the app name, the formatted about
	            // text and an OK button that has no listener.
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            AlertController.AlertParams params = builder.P;
	            params.mTitle = params.mContext.getText(R.string.app_name);
	            params.mMessage = getString(R.string.about_text, "1.2.2");
	            params.mPositiveButtonText = params.mContext.getText(android.R.string.ok);
	            builder.create().show();
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	
	    @Override
	    public final void onPause() {
	        super.onPause();
	        resumed = false;
	        // Flushing writes session cookies to storage before the app may be stopped; each live
	        // WebView is then paused.
	        CookieManager.getInstance().flush();
	        for (Tab tab : tabs) if (tab != null) tab.webView.onPause();
	    }
	
	    @Override
	    public final void onResume() {
	        super.onResume();
	        resumed = true;
	        for (Tab tab : tabs) if (tab != null) tab.webView.onResume();
	    }
	
	    /**
	     * Saves the tab index and one URL per tab. An uncreated tab passes its savedUrls entry
	     * through. An unloaded tab saves its pendingUrl, and a failed tab saves failedUrl or else
	     * its current URL. Values that fail isSiteHttpsUrl are stored as null, and onCreate checks
	     * restored entries again.
	     */
	    @Override
	    public final void onSaveInstanceState(Bundle out) {
	        super.onSaveInstanceState(out);
	        out.putInt("tab", selectedTab);
	        String[] urls = new String[tabs.length];
	        for (int i = 0; i < tabs.length; i++) {
	            Tab tab = tabs[i];
	            if (tab == null) { urls[i] = savedUrls[i]; continue; }
	            String u = !tab.navigated ? tab.pendingUrl
	                    : tab.failed ? (tab.failedUrl != null ? tab.failedUrl : tab.webView.getUrl())
	                    : tab.webView.getUrl();
	            if (UrlUtils.isSiteHttpsUrl(u)) urls[i] = u;
	        }
	        out.putStringArray("urls", urls);
	    }
	
		
	
		    /**
		     * Builds a tab's refresh container and WebView, configures the WebView, and attaches
		     * the page scripts and client callbacks.
		     */
		    public final void setUpTab(final Tab tab) {
	
		        tab.container = new SwipeRefreshLayout(this);
	
		        tab.container.setColorSchemeResources(R.color.teal, R.color.green);
	
		        tab.webView = new WebView(this);
	
		        tab.container.addView(tab.webView,
	
		                new ViewGroup.LayoutParams(
	
		                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		        // Pull-to-refresh on this container is handled by a listener bound to this tab.
		        tab.container.setOnRefreshListener(new TabRefreshListener(this, tab));
	
		        // At creation the container is visible only if this tab is already the selected
		        // one; otherwise showTab makes it visible.
		        tab.container.setVisibility(
	
		                tab.index == selectedTab ? View.VISIBLE : View.GONE);
	
		        // Inserted at index 0 so each tab draws beneath the frame's later children.
		        contentContainer.addView(tab.container, 0,
	
		                new FrameLayout.LayoutParams(
	
		                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
	
		        WebSettings settings = tab.webView.getSettings();
	
		        settings.setJavaScriptEnabled(true);
	
		        settings.setDomStorageEnabled(true);
	
		        settings.setLoadWithOverviewMode(true);
	
		        settings.setUseWideViewPort(true);
	
		        settings.setBuiltInZoomControls(true);
	
		        settings.setDisplayZoomControls(false);
	
		        settings.setSupportMultipleWindows(false);
	
		        // With multiple windows off, pages that open a window are not given a separate
		        // WebView.
		        settings.setJavaScriptCanOpenWindowsAutomatically(true);
	
		        // Blocks file:// access from web content.
	
		        settings.setAllowFileAccess(false);
	
		        settings.setAllowContentAccess(true);
	
		        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
		        // blocking all of them.
		        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	
		        // Appends an app token to the WebView's default user agent.
		        settings.setUserAgentString(settings.getUserAgentString()
	
		                + " StoreApp/1.2.2");
	
		        // Third-party cookies are enabled for each WebView separately, since the setting
		        // is per view.
		        CookieManager.getInstance().setAcceptThirdPartyCookies(tab.webView, true);
	
	
		        // Custom JavaScript bridge (polApp); the print hook is only injected when it was registered.
		        boolean listenerAdded = false;
		        // The message listener is registered only where WEB_MESSAGE_LISTENER is supported.
		        // If that check fails or an exception occurs, listenerAdded stays false and the
		        // print override below is left out.
		        try {
		            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
		                WebViewCompat.addWebMessageListener(tab.webView, TRUSTED_ORIGINS, new ActivityCallbacks(this, 1));
		                listenerAdded = true;
		            }
		        } catch (Exception ignored) {}
	
			        // At document start on trusted origins, CSS is injected that hides the site
			        // header, menu and back-to-top links and relaxes price wrapping on narrow
			        // screens. Wide content tables are then wrapped in a horizontal scroller. If
			        // no head or root exists yet, a MutationObserver retries the CSS and
			        // disconnects once it is inserted. The window flag ensures the page listeners
			        // are added only once per window.
			        try {
	
			            // Inside fit(), a table is wrapped when it is more than 2 px wider than
			            // its parent or its right edge passes the viewport by more than 2 px. For
			            // example, in a 360 px viewport a right edge at 400 is wrapped but one at
			            // 361 is not. A table whose parent is already a scroller is skipped.
			            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
	
			                String bridge = listenerAdded
			                        ? "window.print=function(){try{window.polApp.postMessage('print');}catch(e){}};"
			                        : "";
	
			                WebViewCompat.addDocumentStartJavaScript(tab.webView,
	
			                        "(function(){"
	
			                                + "function css(){if(document.getElementById('polapp-css'))return true;"
	
			                                + "var r=document.head||document.documentElement;if(!r)return false;"
	
			                                + "var s=document.createElement('style');s.id='polapp-css';s.textContent='"
	
			                                + "#SkipToContent,#top_wrapper,#site_menu_wrapper{display:none!important}"
	
			                                + ".back-to-top-wrapper,a.back-to-top{display:none!important}"
	
			                                + "@media (max-width:768px){"
	
			                                + ".order_group .price,.order_group .special{white-space:normal!important}}"
	
			                                + "@media (max-width:480px){"
	
			                                + "#content_full div.img_left{max-width:45%!important}"
	
			                                + "#content_full div.img_left img{max-width:100%!important;height:auto!important}}"
	
			                                + ".polapp-scroll{overflow-x:auto;-webkit-overflow-scrolling:touch;max-width:100%}"
	
			                                + "';r.appendChild(s);return true;}"
	
			                                // Wraps wide content tables in a horizontal scroller
	
			                                // so the page fits the screen width.
	
			                                + "function fit(){var w=document.documentElement.clientWidth,"
	
			                                + "ts=document.querySelectorAll('#content_full table');"
	
			                                + "for(var i=0;i<ts.length;i++){var t=ts[i],p=t.parentNode;"
	
			                                + "if(!p||(p.classList&&p.classList.contains('polapp-scroll')))continue;"
	
			                                + "if(t.scrollWidth>p.clientWidth+2||t.getBoundingClientRect().right>w+2){"
	
			                                + "var d=document.createElement('div');d.className='polapp-scroll';"
	
			                                + "p.insertBefore(d,t);d.appendChild(t);}}}"
	
			                                + "if(!css()&&window.MutationObserver){"
	
			                                + "var o=new MutationObserver(function(){if(css())o.disconnect();});"
	
			                                + "o.observe(document,{childList:true,subtree:true});}"
	
			                                + "if(document.readyState!=='loading')fit();"
	
			                                + "if(!window.__polApp){window.__polApp=1;"
	
			                                + "document.addEventListener('DOMContentLoaded',function(){css();fit();});"
	
			                                + "window.addEventListener('load',fit);}"
	
			                                + "})();" + bridge,
	
				                        TRUSTED_ORIGINS);
	
				            }
	
				        } catch (Exception ignored) {}
	
						
	
					        // Each client object is given this tab so its callbacks update that
					        // tab's own state.
					        tab.webView.setWebViewClient(new QuoteWebViewClient(this, tab));
	
					        tab.webView.setWebChromeClient(new ChromeClientHandler(this, tab));
	
				        tab.webView.setOnScrollChangeListener(new ScrollFabListener(this, tab));
	
					        tab.webView.setDownloadListener(new DownloadStarter(this));
	
					    }
	
					
	
					    /**
					     * An HTTP site URL is normalized first, then the URL must pass
					     * isSiteHttpsUrl. The path picks the tab: /basket goes to 4; /get-a-quote
					     * or a site page URL goes to 3; /current-specials to 2; any path starting
					     * with /products to 1; anything else to 0. For example, a link to
					     * /products/x opens tab 1 at that link.
					     */
					    public final boolean handleIntent(Intent intent) {
	
			        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())
	                || intent.getData() == null) return false;
	        String url = intent.getData().toString();
	        if (UrlUtils.isSiteHttpUrl(url)) url = UrlUtils.normalizeUrl(url);
	        if (!UrlUtils.isSiteHttpsUrl(url)) return false;
	
	        String path = UrlUtils.extractPath(url);
	        int position = 0;
	        if (path.equals("/basket")) position = 4;
	        else if (path.equals("/get-a-quote") || UrlUtils.isSitePageUrl(url)) position = 3;
	        else if (path.equals("/current-specials")) position = 2;
	        else if (path.startsWith("/products")) position = 1;
	
	        selectTab(position);
	        // The basket and the bare quote path rely on showTab's own load or reload rather than
	        // loading the link itself.
	        if (position != 4 && !path.equals("/get-a-quote")) {
	            loadUrl(getOrCreateTab(position), url);
	        }
	        return true;
	    }
	
	    /**
	     * Marking the tab as navigated stops showTab from loading a pending or default URL again.
	     * The failed flag and pendingUrl are cleared, and the offline panel is hidden only when
	     * this tab is the one displayed.
	     */
	    public final void loadUrl(Tab tab, String url) {
	        tab.navigated = true;
	        tab.failed = false;
	        tab.pendingUrl = null;
		        if (selectedTab >= 0 && tabs[selectedTab] == tab) {
		            offlineView.setVisibility(View.GONE);
		        }
	        tab.webView.loadUrl(url);
	    }
	
	    /**
	     * WebViews hidden on tabs that have not failed are made visible again before leaving. Any
	     * failure to start the activity shows a toast instead of propagating.
	     */
	    public final void startSafely(Intent intent) {
	        showAllTabs();
	        try {
	            startActivity(intent);
	        } catch (Exception e) {
	            Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
	        }
	    }
	
	    /**
	     * Browsers are found with a generic HTTPS probe, excluding this app's own package. The
	     * system default is used if it is among those candidates; otherwise the first candidate is
	     * used. With no candidates, or on an exception, no package is set and the system resolves
	     * the intent.
	     */
	    public final void openInBrowser(android.net.Uri uri) {
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        // Prefer the default browser, else the first other browser app found
	        String nonChromePackage = null;
	        try {
	            PackageManager pm = getPackageManager();
	            Intent probe = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.com/"))
	                    .addCategory(Intent.CATEGORY_BROWSABLE);
	            HashSet browsers = new HashSet();
	            String firstNonChrome = null;
	            List<ResolveInfo> candidates = pm.queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY);
	            for (ResolveInfo ri : candidates) {
	                if (ri.activityInfo == null) continue;
	                if (getPackageName().equals(ri.activityInfo.packageName)) continue;
	                String pkg = ri.activityInfo.packageName;
	                browsers.add(pkg);
	                if (firstNonChrome == null) firstNonChrome = pkg;
	            }
	            ResolveInfo defaultInfo = pm.resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY);
	            if (defaultInfo != null && defaultInfo.activityInfo != null
	                    && browsers.contains(defaultInfo.activityInfo.packageName)) {
	                nonChromePackage = defaultInfo.activityInfo.packageName;
	            } else {
	                nonChromePackage = firstNonChrome;
	            }
	        } catch (Exception ignored) {}
	        if (nonChromePackage != null) {
	            intent.setPackage(nonChromePackage);
	        }
	        startSafely(intent);
	    }
	
	    /**
	     * The reload target is chosen in order: failedUrl when the tab failed, otherwise the
	     * current URL. A value that does not start with http falls back to fallbackUrl, then to
	     * the stored quoteUrl for tab 3, then to the tab's default.
	     */
	    public final void reloadTab(Tab tab) {
	        String url = tab.failed && tab.failedUrl != null ? tab.failedUrl : tab.webView.getUrl();
	        if (url == null || !url.startsWith("http")) url = tab.fallbackUrl;
	        if (url == null || !url.startsWith("http")) {
	            url = tab.index == 3 && quoteUrl != null ? quoteUrl : TAB_URLS[tab.index];
	        }
	        loadUrl(tab, url);
	    }
	
	
	    /**
	     * Only the WebView's visibility is restored, not the container's, and failed tabs are left
	     * as they are.
	     */
	    public final void showAllTabs() {
	        for (Tab tab : tabs) {
	            if (tab != null && !tab.failed && tab.webView.getVisibility() != View.VISIBLE) {
	                tab.webView.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	
	}
