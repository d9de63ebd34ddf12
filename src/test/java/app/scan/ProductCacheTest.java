/*
 * Robolectric tests for ProductCache against a local ShopServer. setUp clears the static cache,
 * the failure flag and the refresh flag and deletes products-12.json, so each test starts with
 * nothing cached. The server sits in a static field shared by all tests, and offline() stops it so
 * the next setUp starts a fresh one.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shop.ShopServer;
import za.co.zenrivia.app.Host;

@RunWith(RobolectricTestRunner.class)
public class ProductCacheTest {
    static ShopServer shop;
    Context context;
    File file;

    @Before public void setUp() throws IOException {
        if (shop == null) shop = ShopServer.start();
        ProductCache.cachedProducts = null;
        ProductCache.loadFailed = false;
        ProductCache.refreshing.set(false);
        context = RuntimeEnvironment.getApplication();
        file = new File(context.getNoBackupFilesDir(), "products-12.json");
        file.delete();
    }

    @AfterClass public static void down() { if (shop != null) shop.stop(); }

    static void offline() { shop.stop(); shop = null; }

    @Test public void loadsFromNetworkThenFileAndRefreshesStaleFile() throws Exception {
        List fromNet = ProductCache.getProducts(context);
        assertTrue(fromNet.size() >= 200);
        assertTrue(file.exists());
        // With the server stopped and memory cleared, the same number of products has to come from
        // the saved file.
        offline();
        ProductCache.cachedProducts = null;
        assertEquals(fromNet.size(), ProductCache.getProducts(context).size());
        shop = ShopServer.start();
        // Backdating the file by three days makes it stale: getProducts still returns the stale
        // list, and the test waits up to 20 s for refreshing to clear before expecting a fresh
        // file.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 3 * 86_400_000L));
        assertFalse(ProductCache.isFileFresh(file));
        assertEquals(fromNet.size(), ProductCache.getProducts(context).size());
        Host.settle(() -> !ProductCache.refreshing.get(), 20_000);
        assertTrue(ProductCache.isFileFresh(file));
    }

    @Test public void shortIndexCountsAsFailure() {
        // 150 rows is below the 200-product minimum, so the load fails and no file is written.
        shop.indexLimit = 150;
        try {
            assertTrue(ProductCache.getProducts(context).isEmpty());
            assertTrue(ProductCache.loadFailed);
            assertFalse(file.exists());
        } finally {
            // Restores the full index so later tests see the normal server.
            shop.indexLimit = Integer.MAX_VALUE;
        }
    }

    @Test public void searchReadsPricesAndImagesAndTellsFailures() {
        // A miss gives an empty list, while the offline search at the end gives null.
        assertTrue(ProductCache.searchProducts(" zz ").isEmpty());
        ArrayList<ProductItem> hits = ProductCache.searchProducts("cr 3-8");
        assertEquals(1, hits.size());
        assertEquals(1006, hits.get(0).productId);
        assertEquals("Grundfos CR 3-8 1.1kW 400V Multistage Pump", hits.get(0).name);
        assertEquals(18950.0, hits.get(0).price, 0);
        assertEquals("pump_1006_300_500.jpg", hits.get(0).imageUrl);
        offline();
        assertNull(ProductCache.searchProducts("cr 3-8"));
        assertTrue(ProductCache.getProducts(context).isEmpty());
        assertTrue(ProductCache.loadFailed);
        assertFalse(file.exists());
    }

    @Test public void parseSkipsBadRows() throws Exception {
        // Only the rows with ids 1 and 5 survive; the row [5,"E",1] has no image element and gets
        // an empty imageUrl.
        ArrayList<ProductItem> items = ProductCache.parseProducts(
                "[[1,\"A\",2.5,\"a.jpg\"],[2,\"B\"],[-1,\"C\",3],[3,\"D\",0],[4,\"\",5],\"x\",[5,\"E\",1]]");
        assertEquals(2, items.size());
        assertEquals("a.jpg", items.get(0).imageUrl);
        assertEquals(5, items.get(1).productId);
        assertEquals("", items.get(1).imageUrl);
    }
}
