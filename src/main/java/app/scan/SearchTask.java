/*
 * Runs one product search in two passes of the same class. The mode 0 instance works on a
 * background thread: it ranks locally cached products against the parsed scan, widens the pool
 * with server searches when needed, and packs the outcome into a ViewState. It then posts a mode 1
 * instance carrying that state to the main handler. That instance renders result rows, or for a
 * clear single winner finishes the activity with that product. Both passes compare their
 * generation with listVersion and give up once a newer search has started.
 */
package app.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

public final class SearchTask implements Runnable {

    public final ScanActivity activity;
    /** The app context for the background pass, the finished {@link ViewState} for the UI pass. */
    public final Object payload;
    public final int generation;
    public final ParsedScanResult query;
    /**
     * True for a corrected read; it allows server searches to be skipped and a clear leader to be
     * opened directly.
     */
    public final boolean refresh;
    public final int mode;

    public SearchTask(ScanActivity activity, int generation, boolean refresh, ViewState state, ParsedScanResult query) {
        mode = 1;
        this.activity = activity;
        this.generation = generation;
        this.refresh = refresh;
        payload = state;
        this.query = query;
    }

    public SearchTask(ScanActivity activity, Context appContext, int generation, ParsedScanResult query, boolean refresh) {
        mode = 0;
        this.activity = activity;
        payload = appContext;
        this.generation = generation;
        this.query = query;
        this.refresh = refresh;
    }

    public void run() {
        switch (mode) {
            case 0:
                searchInBackground(activity, (Context) payload, generation, query, refresh);
                break;
            default:
                postResultsToUI(activity, generation, refresh, (ViewState) payload, query);
                break;
        }
    }

    private static void searchInBackground(
            ScanActivity act, Context appCtx, int gen, ParsedScanResult query, boolean corrected) {
        // Default to an empty result so any unexpected failure still reaches the UI as "no results".
        ViewState r = new ViewState();
        r.items = Collections.emptyList();
        try {
            // Copied into a new list because server results are appended to it below.
            ArrayList<ProductItem> base = new ArrayList<>(ProductCache.getProducts(appCtx));
            boolean cold = base.isEmpty();            // no products available locally
            if (gen != act.listVersion) return;       // stale — a newer search has started

            // Posted only after the staleness check; UiUpdateTask checks listVersion again on the
            // main thread before showing the searching state.
            act.mainHandler.post(new UiUpdateTask(act, gen, 0));
            List<ProductItem> items = ScanTextParser.rankCandidates(query, base, 15, false);

            // A fresh on-disk index that already shows a clear winner needs no server searches.
            boolean skipApi = corrected && !cold
                    && ProductCache.isFileFresh(new File(appCtx.getNoBackupFilesDir(),
                    "products-12.json")) && ScanTextParser.hasClearLeader(items);

            // Stays true while every server search answered.
            boolean complete = true;
            if (!skipApi) {
                // seen starts with every cached product ID, so server results already present, or
                // returned by more than one query, are added only once.
                HashSet<Integer> seen = new HashSet<>();
                for (ProductItem p : base) seen.add(p.productId);
                // Search the first token and its alias, plus the second token when the first
                // doesn't already contain it.
                String prefix = query.firstToken();
                List<String> callouts = new ArrayList<>();
                if (prefix != null) {
                    callouts.add(prefix);
                    String aliased = query.positions.get(prefix.trim());
                    if (aliased != null) callouts.add(aliased);
                }
                // The second token is searched only when its normalised form is not a substring of
                // the first token's, so a second token already covered by the first adds no server
                // query.
                if (query.tokens.size() > 1
                        && !ScanTextParser.alphanumericUpper(query.tokens.get(0)).contains(
                        ScanTextParser.alphanumericUpper(query.tokens.get(1)))) {
                    callouts.add(query.tokens.get(1));
                }
                boolean added = false;
                for (String qv : callouts) {
                    if (gen != act.listVersion) return;
                    ArrayList<ProductItem> res = ProductCache.searchProducts(qv);
                    // A null result counts as a failed server search: the remaining queries are
                    // skipped and complete turns false, which also blocks the variant pass and can
                    // mark the outcome offline.
                    if (res == null) {
                        complete = false;
                        break;
                    }
                    for (ProductItem rp : res)
                        if (seen.add(rp.productId)) {
                            base.add(rp);
                            added = true;
                        }
                }
                // Re-ranking happens only when new products arrived; an unchanged pool keeps the
                // earlier ranking.
                if (added) items = ScanTextParser.rankCandidates(query, base, 15, false);

                // Still no strong match: also search the variants of the first token.
                if (complete && (items.isEmpty() || items.get(0).score < 15) && prefix != null) {
                    boolean variantAdded = false;
                    for (String trimmed : ScanTextParser.ocrVariants(ScanTextParser.alphanumericUpper(prefix))) {
                        if (gen != act.listVersion) return;
                        ArrayList<ProductItem> res = ProductCache.searchProducts(trimmed);
                        if (res == null) {
                            complete = false;
                            break;
                        }
                        for (ProductItem rp : res)
                            if (seen.add(rp.productId)) {
                                base.add(rp);
                                variantAdded = true;
                            }
                    }
                    if (variantAdded) items = ScanTextParser.rankCandidates(query, base, 15, false);
                }
            }

            // expanded records whether the strict ranking found anything; the UI uses it to pick
            // between a count label and the similar-code label, and to allow opening a product
            // directly.
            boolean strong = !items.isEmpty();
            r.expanded = strong;
            // Nothing strong → show the looser matches instead.
            if (!strong) items = ScanTextParser.rankCandidates(query, base, 10, true);
            // Offline example for the next step: with no local products, every server search
            // answered, loadFailed set and cachedProducts null, visible becomes true; any local
            // product makes it false.
            r.items = items;
            // With nothing available locally, report offline when a server search failed, or when
            // the loader flags a failure and holds no cached products.
            r.visible = cold && (!complete || (ProductCache.loadFailed
                    && (ProductCache.cachedProducts == null || ProductCache.cachedProducts.isEmpty())));
        } catch (Throwable ignored) {
            // On any throwable the list is emptied and expanded cleared, while visible keeps
            // whatever was already set, so the UI shows the none or offline message.
            r.items = Collections.emptyList();
            r.expanded = false;
        }
        // Stale exits returned earlier and post nothing; every other path reaches this post,
        // including after a caught failure.
        act.mainHandler.post(new SearchTask(act, gen, corrected, r, query));
    }

    private static void postResultsToUI(
            ScanActivity act, int gen, boolean corrected, ViewState r, ParsedScanResult query) {
        // Checked again on the main thread because a newer search may have started while this
        // result was queued.
        if (gen != act.listVersion) return;
        if (act.isDestroyedOrFinishing()) return;
        act.showBusy(null);
        // A corrected read with a clear best match opens that product directly.
        if (corrected && r.expanded && ScanTextParser.hasClearLeader(r.items)) {
            ProductItem found = r.items.get(0);
            Toast.makeText(act, act.getString(R.string.scan_found_one, found.name), Toast.LENGTH_LONG).show();
            act.finishWithProduct(found);
            return;
        }
        List<ProductItem> list = r.items;
        act.resultsLayout.removeAllViews();
        act.resultLabel.setVisibility(View.VISIBLE);
        if (list.isEmpty()) {
            // The visible flag matters only here, where it picks the offline message over the
            // plain no-results one.
            act.resultLabel.setText(r.visible ? R.string.scan_offline : R.string.scan_none);
            return;
        }

        // Strong matches get a count; the loose fallback is labelled as similar to the read code.
        if (r.expanded) {
            act.resultLabel.setText(act.getResources().getQuantityString(R.plurals.scan_found, list.size(), list.size()));
        } else {
            act.resultLabel.setText(act.getString(R.string.scan_similar, query.firstToken() == null ? "" : query.firstToken()));
        }
        for (ProductItem p : list) {
            View row = act.getLayoutInflater().inflate(R.layout.item_result, act.resultsLayout, false);
            double price = p.price;
            String name = p.name;
            // Example: 1234.5 formats as 1 234.50; the Locale.ROOT symbols are overridden to a
            // space for grouping and a dot for decimals, so the output does not follow the device
            // locale.
            String priceStr = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.ROOT) {{ setGroupingSeparator(' '); setDecimalSeparator('.'); }})
                    .format(price);
            ((TextView) row.findViewById(R.id.r_name)).setText(name);
            ((TextView) row.findViewById(R.id.r_price)).setText("R " + priceStr);
            // Row is clickable but carries no intrinsic role or label — say what it is.
            row.setContentDescription(name + ", R " + priceStr);
            ImageView thumb = row.findViewById(R.id.r_img);
            String imgName = p.imageUrl;
            if (imgName != null && !imgName.isEmpty()) {
                // Request the _160_100 rendition of the image.
                String url = "https://www.store.example/PageImages/" + imgName.replaceAll("_\\d+_\\d+(\\.\\w+)$", "_160_100$1");
                // A cached bitmap is shown at once; otherwise the view is tagged with the URL and
                // a download is queued, and a rejected submission leaves the row without a
                // downloaded image.
                Bitmap hit = (Bitmap) act.thumbnailCache.get(url);
                if (hit != null) thumb.setImageBitmap(hit);
                else {
                    thumb.setTag(url);
                    try {
                        act.decodeExecutor.execute(new ThumbnailDownloadTask(act, url, thumb, 2));
                    } catch (RejectedExecutionException ignored) {}
                }
            }
            row.setOnClickListener(new DialogClickListener(act, p, 6));
            act.resultsLayout.addView(row);
        }
    }
}
