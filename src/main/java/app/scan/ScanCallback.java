/*
 * One listener class serves three callbacks, and each callback reads target and index in its own
 * way. As a click listener, target is a SideSheetBehavior and index is the state to set. As a
 * text-recognition task listener, target is the ScanActivity and index is the photoVersion the
 * scan began with. A result from an older photo is dropped. On success the recognized lines are
 * joined, parsed as a nameplate, turned into a short query in queryInput and passed to
 * loadMatches. A failure, or text that is only whitespace, shows the no-text message.
 */
package app.scan;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import accessibility.OnClickListener;

import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

public final class ScanCallback implements OnSuccessListener, OnFailureListener, OnClickListener {

    public final Object target;
    public final int index;

    public ScanCallback(int index, Object target) {
        this.target = target;
        this.index = index;
    }

    @Override
    public boolean onClick(View v) {
        ((SideSheetBehavior) target).setState(index);
        return true;
    }

    @Override
    public void onFailure(Exception exception) {
        ScanActivity activity = (ScanActivity) target;
        // index must equal the activity's current photoVersion, so a failure from a scan of an
        // earlier photo leaves the screen as it is.
        if (!activity.isDestroyedOrFinishing() && index == activity.photoVersion) {
            activity.showBusy(null);
            String text = activity.getString(R.string.scan_no_text);
            activity.resultLabel.setVisibility(View.VISIBLE);
            activity.resultLabel.setText(text);
        }
    }

    @Override
    public void onSuccess(Object result) {
        ScanActivity activity = (ScanActivity) target;
        Text scanResult = (Text) result;
        if (!activity.isDestroyedOrFinishing() && index == activity.photoVersion) {
            StringBuilder textBuilder = new StringBuilder();
            // Blocks are walked in order and every line is appended with a trailing newline, so
            // two blocks of two lines each give four newline-terminated lines.
            Iterator it = Collections.unmodifiableList(scanResult.textBlocks).iterator();
            while (it.hasNext()) {
                Text.TextBlock section = (Text.TextBlock) it.next();
                Text.TextBlock lock = section;
                List sectionList;
                synchronized (lock) {
                    sectionList = section.lines;
                }
                for (Text.Line line : (List<Text.Line>) sectionList) {
                    String t = (String) line.text;
                    // A null line still adds its newline, so line breaks stay in step with the
                    // recognized lines.
                    if (t == null) {
                        t = "";
                    }
                    textBuilder.append(t);
                    textBuilder.append('\n');
                }
            }
            String recognized = textBuilder.toString();
            activity.rawText.setText(recognized.trim());
            View rawToggle = activity.rawToggle;
            int toggleVisibility;
            // The toggle for the raw text is hidden when recognition produced only whitespace,
            // because there is nothing to show.
            if (recognized.trim().isEmpty()) {
                toggleVisibility = View.GONE;
            } else {
                toggleVisibility = View.VISIBLE;
            }
            rawToggle.setVisibility(toggleVisibility);
            if (recognized.trim().isEmpty()) {
                activity.showBusy(null);
                String text = activity.getString(R.string.scan_no_text);
                activity.resultLabel.setVisibility(View.VISIBLE);
                activity.resultLabel.setText(text);
                return;
            }
            ParsedScanResult parsed = ScanTextParser.parseNameplate(recognized);
            TextView queryInput = activity.queryInput;
            Set<String> normalizedTokens = parsed.normalizedTokens;
            ArrayList<String> orderedTokens = parsed.tokens;
            StringBuilder queryText = new StringBuilder();
            // The parsed text leads the query unless the first token, after both pass through
            // alphanumericUpper, already starts with it; this avoids repeating the same value
            // twice.
            if (parsed.text != null) {
                boolean firstToken = orderedTokens.isEmpty()
                        || !ScanTextParser.alphanumericUpper(orderedTokens.get(0)).startsWith(ScanTextParser.alphanumericUpper(parsed.text));
                if (firstToken) {
                    queryText.append(parsed.text);
                }
            }
            // At most two tokens are added. Seen forms are joined with '|' and checked with
            // contains, so a token whose normalized form is empty, or lies inside an earlier one,
            // is skipped: after "|AB12", a token normalizing to "B1" is skipped.
            int count = 0;
            String seenTokens = "";
            for (String token : orderedTokens) {
                if (count == 2) {
                    break;
                }
                String normalized = ScanTextParser.alphanumericUpper(token);
                if (seenTokens.contains(normalized)) {
                    continue;
                }
                if (queryText.length() > 0) {
                    queryText.append(' ');
                }
                queryText.append(token);
                seenTokens = seenTokens + "|" + normalized;
                count += 1;
            }
            // If no token was added, the first entry of normalizedTokens is appended with "kW"
            // attached directly, after a space when the query already has text.
            if (count == 0 && !normalizedTokens.isEmpty()) {
                if (queryText.length() > 0) {
                    queryText.append(' ');
                }
                queryText.append(normalizedTokens.iterator().next());
                queryText.append("kW");
            }
            queryInput.setText(queryText.toString().trim());
            activity.loadMatches(parsed, true);
        }
    }
}
