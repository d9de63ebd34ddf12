package app.scan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

/** Click handler for the scan screen; {@code action} selects which control it serves. */
public final class ScanClickListener implements View.OnClickListener {

    public final int action;
    public final ScanActivity activity;

    public ScanClickListener(ScanActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Action codes: 0 camera, 1 gallery, 2 search, 3 send to WhatsApp, 4 close. Any other
        // value toggles the raw text view.
        switch (action) {
            case 0: activity.launchCamera(); break;
            case 1: activity.launchGallery(); break;
            case 2: activity.runSearch(); break;
            case 3: {
                // Send the message, with the typed code and the photo when there is one, to WhatsApp.
                String waHeader = activity.getString(R.string.scan_wa_text);
                // getText() can return null. Trimming makes whitespace-only input count as empty,
                // so only the header is sent.
                String waQuery = activity.queryInput.getText() == null ? ""
                        : activity.queryInput.getText().toString().trim();
                String body = waQuery.isEmpty() ? waHeader
                        : waHeader + "\n" + activity.getString(R.string.scan_wa_read, waQuery);
                Intent wa = new Intent(Intent.ACTION_SEND);
                wa.putExtra(Intent.EXTRA_TEXT, body);
                if (activity.photoUri != null) {
                    // Attach the photo and let the receiver read it.
                    wa.setType("image/jpeg");
                    wa.putExtra(Intent.EXTRA_STREAM, activity.photoUri);
                    // Without this grant the receiving app cannot open a content URI owned by this
                    // app.
                    wa.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    wa.setType("text/plain");
                }
                wa.putExtra("jid", "27000000001@s.whatsapp.net"); // WhatsApp reads this to open the chat directly
                // Try WhatsApp, then WhatsApp Business.
                String[] packages = {"com.whatsapp", "com.whatsapp.w4b"};
                for (String pkg : packages) {
                    // startActivity throws when the pinned package is not installed, and the loop
                    // moves on to the next one. It returns after the first app that accepts.
                    try { wa.setPackage(pkg); activity.startActivity(wa); return; }
                    catch (Exception ignored) {}
                }
                // Text-only and pinning failed → open the wa.me link.
                if (activity.photoUri == null) {
                    // The link cannot carry an attachment, so it is only tried when there is no
                    // photo.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://wa.me/27000000001")));
                        return;
                    } catch (Exception ignored) {}
                }
                // No WhatsApp — let the user pick an app.
                wa.setPackage(null);
                // The package pin left by the loop is cleared above so the chooser can list every
                // app that accepts the type.
                wa.removeExtra("jid");
                try {
                    activity.startActivity(Intent.createChooser(wa, activity.getString(R.string.scan_whatsapp)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.no_app, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: activity.finish(); break;
            default:
                // Each tap flips the raw text between VISIBLE and GONE.
                activity.rawText.setVisibility(
                        activity.rawText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
