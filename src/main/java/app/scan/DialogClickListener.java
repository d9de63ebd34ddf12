/*
 * Sends a click to one of several actions chosen by action. Codes 0 to 5 dismiss the BottomSheetDialog
 * passed as payload. They then open a chat, dialer, mail, map or review intent through
 * MainActivity.startSafely, or load the contact page into tab 0. Any other code treats host as a
 * ScanActivity and payload as the picked ProductItem. The constructor arguments must match the code,
 * because a wrong pairing throws ClassCastException at click time.
 */
package app.scan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.ScanActivity;

/** Click handlers for the dialog actions of {@link MainActivity} and for {@link ScanActivity}. */
public final class DialogClickListener implements View.OnClickListener {

    /**
     * Picks the branch; every code above 5 means a scanned product.
     */
    public final int action;
    public final AppCompatActivity host;
    public final Object payload;

    public DialogClickListener(AppCompatActivity host, Object payload, int action) {
        this.action = action;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // WhatsApp chat
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                // The dialog is closed first so it is not left over the activity when the user
                // comes back from the other app.
                dialog.dismiss();
                ((MainActivity) host).startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000")));
                break;
            }
            case 1: {
                // phone call
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                dialog.dismiss();
                ((MainActivity) host).startSafely(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100000")));
                break;
            }
            case 2: {
                // email
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                dialog.dismiss();
                ((MainActivity) host).startSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@shop.example")));
                break;
            }
            case 3: {
                // map
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                dialog.dismiss();
                ((MainActivity) host).startSafely(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/?q=1+Example+St,+Sample+Town")));
                break;
            }
            case 4: {
                // review
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                dialog.dismiss();
                ((MainActivity) host).startSafely(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://search.google.com/local/writereview?placeid=YOUR_PLACE_ID")));
                break;
            }
            case 5: {
                // contact page in the first tab
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                dialog.dismiss();
                ((MainActivity) host).selectTab(0);
                ((MainActivity) host).loadUrl(((MainActivity) host).getOrCreateTab(0), "https://www.store.example/contact-us");
                break;
            }
            default: {
                // scanned product picked in the scanner
                ((ScanActivity) host).finishWithProduct((ProductItem) payload);
                break;
            }
        }
    }
}
