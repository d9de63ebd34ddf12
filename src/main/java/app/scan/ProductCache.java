/*
 * Supplies the product index from an in-memory list backed by a JSON file in no-backup storage,
 * downloading the index when nothing usable is cached. getProducts returns the cached list and,
 * when the file is older than two days, starts one background refresh thread; without a list it
 * calls fetchProductIndex, parses the JSON with parseProducts and saves it only if at least 200
 * products came back. fetchProductIndex locates the quote page, from the stored quoteUrl or by
 * following a PageFiles link on the get-a-quote page, and cuts out the JSON array that follows
 * "var IDX = [". searchProducts is separate: it scrapes the site's search results with
 * productPattern. getProducts reads and writes cachedProducts only while holding the class lock.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import tasks.ProductRefreshTask;

/** Caches and searches the shop's product index. */
public abstract class ProductCache {
    /**
     * Raw list of ProductItem objects shared by the whole process; stays null until the file or a
     * download yields one.
     */
    public static ArrayList cachedProducts;
    /**
     * Set when the last download in getProducts gave no usable list and cleared after a successful
     * save; volatile so threads that skip the lock still see the latest value.
     */
    public static volatile boolean loadFailed;
    /**
     * Only the caller that flips this from false to true starts a refresh thread, so concurrent
     * calls start at most one while it stays set.
     */
    public static final AtomicBoolean refreshing = new AtomicBoolean();
    /**
     * Group 1 is the numeric id after /products/p, group 2 the title, optional group 3 the image
     * file name under PageImages, and group 4 the price after "R", which may contain commas and
     * spaces, e.g. "1 234.50".
     */
    public static final Pattern productPattern = Pattern.compile("href=\"https://www\\.store\\.example/products/p(\\d+)[^\"]*\"><span class=\"title h2\">([^<]+)</span>(?:<span class=\"listimage\"><img src=\"[^\"]*/PageImages/([^\"]+)\"[^>]*></span>)?<span class=\"item_price\"[^>]*>R\\s*([\\d,\\s]+\\.\\d\\d)</span>"
    );
    /**
     * Captures the href of a page ending in /PageFiles/<digits>.html; the path may be relative or
     * absolute.
     */
    public static final Pattern pageLinkPattern = Pattern.compile("href=\"([^\"]*/PageFiles/[0-9]+\\.html)\"");

    /**
     * The application context is kept because it is handed to a background thread that can outlive
     * the caller.
     */
    public static List getProducts(Context context) {
        Context appContext = context.getApplicationContext();
        File file = new File(appContext.getNoBackupFilesDir(), "products-12.json");
        // The lock is held through the network download as well, so concurrent callers wait for
        // one fetch instead of each starting their own.
        synchronized (ProductCache.class) {
            // The file is read at most once per process; a file that fails to parse is deleted so
            // the next attempt downloads instead.
            if (cachedProducts == null && file.exists()) {
                try {
                    cachedProducts = parseProducts(readFileText(file));
                } catch (Exception ignored) {
                    file.delete();
                }
            }
            // An empty parsed list is treated like no list and falls through to a download.
            if (cachedProducts != null && !cachedProducts.isEmpty()) {
                // A stale list is still returned at once; the refresh runs in the background.
                if (!isFileFresh(file)
                        && refreshing.compareAndSet(false, true)) {
                    Thread thread = new Thread(new ProductRefreshTask(appContext, 1), "product-list");
                    // Daemon, so the refresh thread does not hold up process shutdown.
                    thread.setDaemon(true);
                    thread.start();
                }
                return cachedProducts;
            }

            try {
                String json = fetchProductIndex(appContext);
                if (json != null) {
                    ArrayList products = parseProducts(json);
                    // With, say, 150 parsed products the file is left untouched, loadFailed
                    // becomes true and the method returns the previous list or an empty one.
                    if (products.size() >= 200) {
                        // The cached file is only replaced when the downloaded list looks complete.
                        writeFileAtomically(file, json);
                        cachedProducts = products;
                        loadFailed = false;
                        // Other products-*.json files become obsolete once the current file is
                        // saved.
                        deleteStaleProductFiles(appContext);
                        return cachedProducts;
                    }
                }
                loadFailed = true;
            } catch (Exception ignored) {
                loadFailed = true;
            }
            // On failure callers get the earlier list if one exists, otherwise an immutable empty
            // list.
            return cachedProducts != null ? cachedProducts : Collections.emptyList();
        }
    }

    /**
     * Deletes every products-*.json in the files and no-backup directories whose name differs from
     * the current file's; e.g. products-11.json is removed from both, while a file with the
     * current name is kept in either directory.
     */
    public static void deleteStaleProductFiles(Context context) {
        String current = new File(context.getNoBackupFilesDir(), "products-12.json").getName();
        File[] roots = {
                context.getFilesDir(),
                context.getNoBackupFilesDir()};
        for (File root : roots) {
            // listFiles returns null when the directory is missing or cannot be read, so such
            // roots are skipped.
            File[] files = root == null ? null : root.listFiles();
            if (files == null) continue;
            for (File old : files) {
                String name = old.getName();
                if (name.startsWith("products-")
                    && name.endsWith(".json")
                    && !name.equals(current)) {
                old.delete();
            }
            }
        }
    }

    /**
     * Fresh means the file exists and 0 <= age < 172,800,000 ms (two days); a modification time in
     * the future gives a negative age and counts as stale.
     */
    public static boolean isFileFresh(File file) {
        long age = System.currentTimeMillis() - file.lastModified();
        return file.exists()
                && age >= 0
                && age < 2 * 86_400_000L;
    }

    public static String readFileText(File file)
            throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            // The byte length is an upper bound on the number of UTF-8 decoded chars, so the
            // builder rarely has to grow.
            StringBuilder text = new StringBuilder((int) file.length());
            char[] buffer = new char[16_384];
            for (int read; (read = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        }
    }

    /**
     * Writes to a sibling .tmp file and renames it over the target, so a reader sees either the
     * old file or the complete new one, never a partial write.
     */
    public static void writeFileAtomically(File file, String text)
            throws IOException {
        File temporary = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter( new FileOutputStream(
                        temporary),
                        StandardCharsets.UTF_8)) {
            writer.write(text);
        }

        // On a failed rename the temp file is removed and the IOException makes getProducts set
        // loadFailed without replacing cachedProducts.
        if (!temporary.renameTo(file)) {
            temporary.delete();
            throw new IOException(
                    "cannot save the product list");
        }
    }

    /** Reads the product index embedded in the published quote page. */
    public static String fetchProductIndex(Context context) throws IOException, JSONException {
        // The stored quoteUrl is tried first; any download error on it is swallowed and the page
        // is then rediscovered below.
        SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        String published = prefs.getString("quoteUrl", null);
        String page = null;
        if (published != null && UrlUtils.isSitePageUrl(published)) {
            try {
                page = downloadText(published);
            } catch (Exception ignored) {
            }
        }

        // Rediscovery uses the first PageFiles link on the get-a-quote page and returns null when
        // there is none or the link fails UrlUtils.isSitePageUrl.
        if (page == null || !page.contains("var IDX = [")) {
            page = downloadText("https://www.store.example/get-a-quote");
            Matcher matcher = pageLinkPattern.matcher(page);
            if (!matcher.find()) return null;
            // A relative link such as "/PageFiles/123.html" gets the site origin prepended;
            // absolute links are used as they are.
            String url = matcher.group(1).startsWith("/") ? "https://www.store.example"
                            + matcher.group(1) : matcher.group(1);
            if (!UrlUtils.isSitePageUrl(url)) return null;
            // The discovered page is stored before it is downloaded, so later calls try it first.
            prefs.edit().putString("quoteUrl", url).apply();
            page = downloadText(url);
        }

        // "var IDX = [" is 11 characters, so marker + 10 points at its "[" and the tokener starts
        // parsing at the array's opening bracket.
        int marker = page.indexOf("var IDX = [");
        if (marker < 0) return null;
        // nextValue reads one JSON value and ignores the rest of the page; the array is
        // re-serialized, and that text is what gets parsed and saved.
        Object json = new JSONTokener(page.substring(marker + 10)).nextValue();
        return ((JSONArray) json).toString();
    }

    /**
     * Returns the whole body decoded as UTF-8 whatever the response declares, with a 15 s connect
     * and 45 s read timeout.
     */
    public static String downloadText(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(45_000);
        connection.setRequestProperty("User-Agent", "StoreApp/1.2.2");
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 becomes an IOException whose message names the code; the
            // connection is still closed in finally.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder page = new StringBuilder(65_536);
                char[] buffer = new char[16_384];
                for (int read; (read = reader.read(buffer)) > 0; ) page.append(buffer, 0, read);
                return page.toString();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each row is [id, name, price, optional image]; the whole text must be a JSON array or
     * JSONException is thrown.
     */
    public static ArrayList parseProducts(String json) throws JSONException {
        JSONArray rows = new JSONArray(json);
        ArrayList products = new ArrayList(rows.length());
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            // Rows that are not arrays or have fewer than three entries are skipped rather than
            // failing the whole list.
            if (row == null || row.length() < 3) {
                continue;
            }
            int productId = row.optInt(0, -1);
            double price = row.optDouble(2, 0);
            String name = row.optString(1, "");
            // A missing or non-numeric id becomes -1 and a missing price 0, so such rows are
            // dropped; e.g. [12, "Pump", 499.5] yields product 12 with an empty image name.
            if (productId >= 0 && price > 0 && !name.isEmpty()) {
                products.add(new ProductItem(productId, name, price, row.optString(3, "")));
            }
        }
        return products;
    }

    /**
     * Results differ by case: an empty list, without any request, for null or under three trimmed
     * characters; null when the download fails; otherwise the matches found.
     */
    public static ArrayList searchProducts(String query) {
        ArrayList products = new ArrayList();
        if (query == null || query.trim().length() < 3) return products;
        String html;
        try {
            String url = "https://www.store.example/index.php?LangID=en&PageID=Search&q="
                            + Uri.encode(query.trim());
            html = downloadText(url);
        } catch (Exception e) {
            return null;
        }

        // An exception on one match ends the loop, and products found before it are still
        // returned.
        try {
            Matcher matcher = productPattern.matcher(html);
            while (matcher.find()) {
                // "1 234.50" loses its commas and spaces to become 1234.5.
                double price = Double.parseDouble(matcher.group(4).replace(",", "").replace(" ", ""));
                // A size suffix is rewritten, e.g. "pump_120_90.jpg" becomes "pump_300_500.jpg";
                // names without such a suffix stay as they are.
                String image = matcher.group(3) == null ? "" : matcher.group(3).replaceAll("_\\d+_\\d+(\\.\\w+)$", "_300_500$1");
                // fromHtml decodes entities in the title, e.g. "&amp;" becomes "&".
                products.add(new ProductItem(Integer.parseInt(matcher.group(1)),
                    Html.fromHtml(matcher.group(2), Html.FROM_HTML_MODE_LEGACY).toString(), price, image));
            }
        } catch (Exception ignored) {
        }

        return products;
    }

}
