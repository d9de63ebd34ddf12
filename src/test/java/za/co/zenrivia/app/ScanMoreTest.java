/*
 * Covers the scanner's WhatsApp button, its raw-text toggle and close button, and how it keeps
 * state across recreation. setUp resets the static fields of ProductCache and deletes the saved
 * product file before the activity is set up. It takes the instance from controller.get() first,
 * only to reach the no-backup directory before onCreate runs. accept() registers a fake activity
 * for an Intent filter, so the test controls which apps seem installed and send() records what the
 * button launched.
 */
package za.co.zenrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.scan.ProductCache;
import java.io.File;
import java.io.IOException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ScanMoreTest {
    static final Uri PHOTO = Uri.parse("content://za.co.zenrivia.app.files/cache/camera/p.jpg");
    static ShopServer shop;
    ActivityController<ScanActivity> controller;
    ScanActivity activity;

    @BeforeClass public static void up() throws IOException { shop = ShopServer.start(); }
    @AfterClass public static void down() { shop.stop(); }

    @Before public void setUp() {
        ProductCache.cachedProducts = null;
        ProductCache.loadFailed = false;
        ProductCache.refreshing.set(false);
        controller = Robolectric.buildActivity(ScanActivity.class);
        new File(controller.get().getNoBackupFilesDir(), "products-12.json").delete();
        activity = controller.setup().get();
    }

    void accept(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
        // Implicit Intents passed to startActivity only match filters with CATEGORY_DEFAULT, so
        // every registered filter gets it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    Intent send() {
        activity.findViewById(R.id.btn_whatsapp).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test public void sendToWhatsAppWithLinkAndChooserFallbacks() throws Exception {
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        accept("org.browser", web);
        // The chooser Intent is answered by the "android" package. Without it, activity checking
        // would reject the chooser launch.
        accept("android", new IntentFilter(Intent.ACTION_CHOOSER));
        activity.queryInput.setText("  ");
        // With a blank query and no photo, the button opens the wa.me link as a web address,
        // handled here by the registered browser.
        assertEquals("https://wa.me/27000000001", send().getDataString());
        activity.photoUri = PHOTO;
        // With a photo but no app handling a JPEG send, a chooser wraps a share Intent that names
        // no package and carries only scan_wa_text.
        Intent chooser = send();
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(inner.getPackage());
        assertEquals(activity.getString(R.string.scan_wa_text), inner.getStringExtra(Intent.EXTRA_TEXT));
        IntentFilter wa = new IntentFilter(Intent.ACTION_SEND);
        wa.addDataType("image/jpeg");
        // Once com.whatsapp handles image/jpeg sends, the share targets it directly. Its text
        // gains a line with the query, and the photo goes in EXTRA_STREAM.
        accept("com.whatsapp", wa);
        activity.queryInput.setText("cr 3-8");
        Intent sent = send();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nCode read: cr 3-8"));
        assertEquals(PHOTO, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test public void rawToggleFlipsTextAndCloseFinishes() {
        activity.rawToggle.performClick();
        assertEquals(View.VISIBLE, activity.rawText.getVisibility());
        activity.rawToggle.performClick();
        assertEquals(View.GONE, activity.rawText.getVisibility());
        ViewGroup toolbar = activity.findViewById(R.id.scan_toolbar);
        // The close button has no id here, so every ImageButton in the toolbar is clicked and the
        // activity must end up finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test public void recreationKeepsStateAndSearchesAgain() throws Exception {
        activity.photoUri = PHOTO;
        activity.pendingCameraUri = Uri.parse("content://za.co.zenrivia.app.files/cache/camera/q.jpg");
        activity.rawText.setText("CR 3-8 1.1kW");
        activity.queryInput.setText("cr 3-8");
        // recreate() goes through saved instance state. Idling the main looper runs whatever the
        // new instance posted while restoring.
        ScanActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PHOTO, again.photoUri);
        assertEquals(activity.pendingCameraUri, again.pendingCameraUri);
        assertEquals("CR 3-8 1.1kW", again.rawText.getText().toString());
        assertEquals(View.VISIBLE, again.rawToggle.getVisibility());
        // While a pending camera Uri is restored, the new instance has not searched (listVersion
        // 0). Once it is cleared, the next recreation reruns the saved query and shows its single
        // row and label.
        assertEquals(0, again.listVersion);
        again.pendingCameraUri = null;
        ScanActivity third = controller.recreate().get();
        Host.settle(() -> third.resultsLayout.getChildCount() > 0, 20_000);
        assertEquals(1, third.resultsLayout.getChildCount());
        assertEquals(View.VISIBLE, third.resultLabel.getVisibility());
    }
}
