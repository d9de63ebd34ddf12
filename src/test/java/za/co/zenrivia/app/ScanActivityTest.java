/*
 * Exercises ScanActivity through its user flows under Robolectric. The flows cover how the launch
 * mode picks camera or gallery, a camera capture written into the offered Uri, a gallery photo
 * copied into the cache, and the text reading that fills the query. They also cover product search
 * with hits, no hits and no server, and handing a product URL back to MainActivity, which opens it
 * in tab 1. The shop server is shared for the class. Before each test the static product list and
 * its saved file are cleared, so every search loads products afresh. The helpers pick, search and
 * started replay a gallery pick, a search click and the last launched Intent.
 */
package za.co.zenrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.scan.ProductCache;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    static final String GRUNDFOS = "Grundfos CR 3-8 1.1kW 400V Multistage Pump";
    static ShopServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetProducts() {
        app = RuntimeEnvironment.getApplication();
        // Clearing both under the class monitor keeps any static synchronized code of ProductCache
        // from running between the two steps.
        synchronized (ProductCache.class) {
            ProductCache.cachedProducts = null;
            // Removing the saved product file as well means no earlier test's products can be
            // reused from disk.
            new File(app.getNoBackupFilesDir(), "products-12.json").delete();
        }
    }

    static void settle(BooleanSupplier done) throws InterruptedException {
        Host.settle(done, 20_000);
    }

    ScanActivity open(String mode) {
        // The "mode" extra decides what the scanner launches at once: "camera" opens capture,
        // "gallery" opens the picker, and any other value or null opens nothing (see S1).
        return Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("mode", mode)).setup().get();
    }

    Intent started(Activity activity) {
        // Each call consumes the oldest pending launch, so two calls in a row return two different
        // Intents, and a call with none pending fails.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    File plate() throws Exception {
        File file = new File(app.getCacheDir(), "plate.png");
        // Copies the classpath resource into the cache, so it can be handed over as a file Uri the
        // way a gallery pick would be.
        try (InputStream in = getClass().getResourceAsStream("/plate.png"); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    void pick(ScanActivity scan, Uri photo) {
        scan.findViewById(R.id.btn_gallery).performClick();
        // Answers the picker Intent just started by the gallery button, with the photo as the
        // result data.
        shadowOf(scan).receiveResult(started(scan), Activity.RESULT_OK, new Intent().setData(photo));
    }

    void search(ScanActivity scan, String query) throws InterruptedException {
        scan.queryInput.setText(query);
        scan.findViewById(R.id.btn_search).performClick();
        // The search counts as finished once the busy indicator is GONE.
        settle(() -> scan.busyView.getVisibility() == View.GONE);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // S1
    @Test
    public void scannerOpensFromMenuButtonAndModeExtra() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the toolbar menu item and the floating button must launch ScanActivity. Each
        // assertion consumes its own launch.
        shadowOf(main).clickMenuItem(R.id.action_scan);
        assertEquals(ScanActivity.class.getName(), started(main).getComponent().getClassName());
        main.scanFab.performClick();
        assertEquals(ScanActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(open("camera")).getAction());
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started(open("gallery")).getAction());
        assertNull(shadowOf(open("video")).getNextStartedActivityForResult());
    }

    // S2
    @Test
    public void cameraPhotoIsScannedCancelKeepsNothingNoCameraToasts() throws Exception {
        ScanActivity scan = open(null);
        // With activity checking on, an Intent that no registered activity handles fails to start.
        // The camera button must then toast no_camera and leave no pending capture Uri; the check
        // is turned off again before the next step.
        shadowOf(app).checkActivities(true);
        scan.findViewById(R.id.btn_camera).performClick();
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(scan.pendingCameraUri);
        shadowOf(app).checkActivities(false);
        scan.findViewById(R.id.btn_camera).performClick();
        // A cancelled capture must drop the pending Uri and keep no photo.
        shadowOf(scan).receiveResult(started(scan), Activity.RESULT_CANCELED, null);
        assertNull(scan.pendingCameraUri);
        assertNull(scan.photoUri);
        scan.findViewById(R.id.btn_camera).performClick();
        Intent capture = started(scan);
        // Plays the camera app by writing the plate image into the Uri the scanner offered as
        // EXTRA_OUTPUT.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = getClass().getResourceAsStream("/plate.png");
             OutputStream out = scan.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output, scan.photoUri);
        settle(() -> scan.queryInput.length() > 0);
        assertTrue(scan.queryInput.getText().toString().contains("3-8"));
    }

    // S3
    @Test
    public void galleryPhotoIsCopiedToCacheAndScanned() throws Exception {
        ScanActivity scan = open(null);
        pick(scan, Uri.fromFile(plate()));
        settle(() -> scan.photoUri != null);
        // A picked photo is not used in place. It is copied to cache/camera under a "plate_" name
        // and served through the app's ".files" authority.
        assertEquals(app.getPackageName() + ".files", scan.photoUri.getAuthority());
        assertTrue(scan.photoUri.getPath().startsWith("/cache/camera/plate_"));
        settle(() -> scan.queryInput.length() > 0);
        assertTrue(scan.queryInput.getText().toString().contains("3-8"));
    }

    // S4
    @Test
    public void readingShowsRawTextAndQueryBlankPhotoSaysNoText() throws Exception {
        ScanActivity scan = open(null);
        pick(scan, Uri.fromFile(plate()));
        settle(() -> scan.rawToggle.getVisibility() == View.VISIBLE);
        assertTrue(scan.rawText.getText().toString().contains("GRUNDFOS"));
        String query = scan.queryInput.getText().toString().toUpperCase();
        assertTrue(query, query.contains("GRUNDFOS") && query.contains("CR") && query.contains("3-8"));

        ScanActivity blank = open(null);
        File empty = new File(app.getCacheDir(), "blank.png");
        try (OutputStream out = new FileOutputStream(empty)) {
            // A 300×200 all-transparent bitmap carries no text. The label must then read
            // scan_no_text and the raw-text toggle must stay hidden.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(blank, Uri.fromFile(empty));
        settle(() -> blank.resultLabel.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.scan_no_text), blank.resultLabel.getText().toString());
        assertEquals(View.GONE, blank.rawToggle.getVisibility());
    }

    // S5
    @Test
    public void searchShowsRowsNoneOfflineAndOpensAClearReading() throws Exception {
        ScanActivity scan = open(null);
        search(scan, "cr 3-8");
        View row = scan.resultsLayout.getChildAt(0);
        assertEquals(GRUNDFOS, text(row, R.id.r_name));
        // The price is shown with a rand prefix and space-grouped thousands, for example "R 18
        // 950.00".
        assertEquals("R 18 950.00", text(row, R.id.r_price));
        settle(() -> ((ImageView) row.findViewById(R.id.r_img)).getDrawable() != null);
        assertNotNull(((ImageView) row.findViewById(R.id.r_img)).getDrawable());
        search(scan, "zzzz");
        assertEquals(app.getString(R.string.scan_none), scan.resultLabel.getText().toString());
        assertEquals(0, scan.resultsLayout.getChildCount());

        ScanActivity reading = open(null);
        pick(reading, Uri.fromFile(plate()));
        // A plate that reads clearly matches one product. The scanner then finishes by itself with
        // that product's URL, without waiting for a row click.
        settle(reading::isFinishing);
        assertEquals("https://www.store.example/products/p1006", shadowOf(reading).getResultIntent().getStringExtra("url"));

        // With the server stopped and the cache cleared, the search must go to the network and
        // fail, which gives scan_offline. The finally block restarts the static server so later
        // tests still have it.
        server.stop();
        try {
            resetProducts();
            ScanActivity offline = open(null);
            search(offline, "cr 3-8");
            assertEquals(app.getString(R.string.scan_offline), offline.resultLabel.getText().toString());
        } finally {
            server = ShopServer.start();
        }
    }

    // S6
    @Test
    public void keyboardSearchActionSearchesBlankQueryDoesNothing() throws Exception {
        ScanActivity scan = open(null);
        scan.queryInput.setText("cr 3-8");
        // The keyboard's search action must trigger the same search as the button.
        scan.queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> scan.resultsLayout.getChildCount() > 0);
        assertEquals(GRUNDFOS, text(scan.resultsLayout.getChildAt(0), R.id.r_name));
        // listVersion staying the same proves that a whitespace-only query started no search and
        // kept the old rows.
        int version = scan.listVersion;
        scan.queryInput.setText("   ");
        scan.findViewById(R.id.btn_search).performClick();
        assertEquals(version, scan.listVersion);
        assertTrue(scan.resultsLayout.getChildCount() > 0);
    }

    // S7
    @Test
    public void pickedRowReturnsProductPageThatOpensInShopTab() throws Exception {
        ScanActivity scan = open(null);
        search(scan, "cr 3-8");
        scan.resultsLayout.getChildAt(0).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent data = shadowOf(scan).getResultIntent();
        assertEquals("https://www.store.example/products/p1006", data.getStringExtra("url"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.scanFab.performClick();
        Intent request = started(main);
        // A URL on another host is ignored and the first tab stays selected. The store's product
        // URL switches to tab 1 and loads there.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("url", "https://elsewhere.example/p1"));
        assertEquals(0, main.selectedTab);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(1, main.selectedTab);
        assertEquals("https://www.store.example/products/p1006", shadowOf(main.tabs[1].webView).getLastLoadedUrl());
    }
}
