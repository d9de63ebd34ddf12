/*
 * Runs the app as a Robolectric test and prints its screens as text. It lists the main screen's
 * toolbar menu, bottom tabs with the selected one marked, each built tab's loaded URL, the
 * visibility of key views and the quote page. Optional system properties choose the launch address
 * and a photo for the scanner. The shop server is started inside the test and stopped in a finally
 * block, so it stops even when printing or scanning throws.
 */
package za.co.zenrivia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scan.Tab;
import shop.ShopServer;

/**
 * The start: plays the host under Robolectric. Launches MainActivity (with a VIEW Intent for the
 * address in -Dstart.url when given) against the shop stand-in, lets the work settle and prints
 * the screen. With -Dstart.photo it also opens the scanner, hands it the photo as the gallery pick
 * and prints the scanner screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static String shown(View view) {
        // INVISIBLE and GONE are both reported as "hidden".
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    // Plays the gallery: the scan button's Intent builds the scanner, the photo answers its pick.
    static String scan(MainActivity main, File photo) throws InterruptedException {
        main.scanFab.performClick();
        // The scanner is built from the very Intent the scan button launched, so any extras it set
        // carry over.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        scan.findViewById(R.id.btn_gallery).performClick();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits up to 30 000 ms for one of two endings: the scanner finished on a clear match, or
        // it shows a result label.
        Host.settle(() -> scan.isFinishing() || scan.resultLabel.getVisibility() == View.VISIBLE, 30_000);
        StringBuilder out = new StringBuilder("\n== Scanner ==\nRaw text: ")
                .append(scan.rawText.getText().toString().replace("\n", " | "))
                .append("\nQuery: ").append(scan.queryInput.getText()).append('\n');
        // A finished scanner returned one product URL, so only that is printed and no rows exist.
        if (scan.isFinishing()) {
            return out.append("Opened product: ").append(shadowOf(scan).getResultIntent().getStringExtra("url")).append('\n').toString();
        }
        out.append("Result: ").append(scan.resultLabel.getText()).append('\n');
        for (int i = 0; i < scan.resultsLayout.getChildCount(); i++) {
            View row = scan.resultsLayout.getChildAt(i);
            out.append("  ").append(((TextView) row.findViewById(R.id.r_name)).getText()).append(", ")
                    .append(((TextView) row.findViewById(R.id.r_price)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        try {
            String url = System.getProperty("start.url", "");
            // An empty or missing start.url gives a plain ACTION_MAIN launch. Otherwise the
            // address arrives as a VIEW Intent, as from a link.
            Intent launch = url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Host.settle(() -> main.quoteUrl != null, 10_000);

            StringBuilder out = new StringBuilder("\n== Main screen ==\n");
            Menu menu = main.toolbar.getMenu();
            out.append("Toolbar menu:");
            // Titles are joined with ", " after the first, for example "Toolbar menu: A, B".
            for (int i = 0; i < menu.size(); i++) out.append(i == 0 ? " " : ", ").append(menu.getItem(i).getTitle());
            out.append("\nBottom tabs:");
            Menu tabs = main.bottomNav.getMenu();
            for (int i = 0; i < tabs.size(); i++) {
                // The selected tab is found by comparing each item id with the bottom bar's
                // selected id.
                boolean selected = tabs.getItem(i).getItemId() == main.bottomNav.getSelectedItemId();
                out.append(i == 0 ? " " : ", ").append(tabs.getItem(i).getTitle()).append(selected ? " [selected]" : "");
            }
            out.append('\n');
            for (Tab tab : main.tabs) {
                // Slots of tabs that were never built are null and are skipped. Each tab's title
                // is looked up by its index in the bottom menu.
                if (tab != null) out.append("Tab ").append(tabs.getItem(tab.index).getTitle()).append(" WebView: ")
                        .append(shadowOf(tab.webView).getLastLoadedUrl()).append('\n');
            }
            out.append("Scan button: ").append(shown(main.scanFab)).append('\n');
            out.append("Progress bar: ").append(shown(main.progressBar)).append('\n');
            out.append("Offline panel: ").append(shown(main.offlineView)).append('\n');
            out.append("Quote page: ").append(main.quoteUrl).append('\n');
            System.out.print(out);
            String photo = System.getProperty("start.photo", "");
            // The scanner is only played when start.photo names a file.
            if (!photo.isEmpty()) System.out.print(scan(main, new File(photo)));
        } finally {
            server.stop();
        }
    }
}
