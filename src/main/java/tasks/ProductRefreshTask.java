package tasks;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.scan.ProductCache;

/**
 * Mode 1 refreshes a stale product file in the background. Callers keep the stale list until a
 * complete new one has been saved.
 */
public final class ProductRefreshTask implements Runnable {

    public final Context context;
    public final int mode;

    public ProductRefreshTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            String json = ProductCache.fetchProductIndex(context);
            if (json == null) return;
            ArrayList products = ProductCache.parseProducts(json);
            // Same rule as getProducts: a list under 200 products leaves the file untouched.
            if (products.size() < 200) return;
            File file = new File(context.getNoBackupFilesDir(), "products-12.json");
            synchronized (ProductCache.class) {
                ProductCache.writeFileAtomically(file, json);
                ProductCache.cachedProducts = products;
                ProductCache.loadFailed = false;
                ProductCache.deleteStaleProductFiles(context);
            }
        } catch (Exception ignored) {
            // The stale list stays; the next getProducts starts another refresh.
        } finally {
            ProductCache.refreshing.set(false);
        }
    }
}
