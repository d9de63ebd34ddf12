package app.scan;

import android.content.Context;

import app.scan.ProductCache;

/** Loads the product index when the scanner opens, so it is ready (or refreshing) for the first search. */
public final class ProductPreloadTask implements Runnable {

    public final Context context;
    public final int code;

    public ProductPreloadTask(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void run() {
        ProductCache.getProducts(context);
    }
}
