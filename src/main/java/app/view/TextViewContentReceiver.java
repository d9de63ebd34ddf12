/*
 * Pastes received content into the TextView's editable text and returns null, which marks all of
 * it as consumed. Content from the input method is returned as it came. The first non-null item
 * replaces the current selection, and each later item is inserted at the selection end after a
 * newline, so items a, b and c give a, b and c on separate lines.
 */
package app.view;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class TextViewContentReceiver implements OnReceiveContentListener {
    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        ContentInfoCompat.Compat31Impl receivedContent = payload.mCompat;
        int sourceFlag = receivedContent.getSource();
        // Content from the input method is handed back untouched for the caller to process.
        if (sourceFlag == ContentInfo.SOURCE_INPUT_METHOD) {
            return payload;
        }
        ClipData clip = receivedContent.getClip();
        int flags = receivedContent.getFlags();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean handled = false;
        for (int index = 0; index < clip.getItemCount(); index += 1) {
            ClipData.Item item = clip.getItemAt(index);
            CharSequence itemText;
            // Flag bit 1 asks for plain text, so spans are removed by toString; otherwise the
            // styled text is kept.
            if ((flags & 1) != 0) {
                itemText = item.coerceToText(context);
                if (itemText instanceof Spanned) {
                    itemText = itemText.toString();
                }
            } else {
                itemText = item.coerceToStyledText(context);
            }
            if (itemText != null) {
                if (!handled) {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // Selection ends may come in reverse order or be -1 when there is no
                    // selection; taking the min and max and clamping at 0 makes no selection
                    // insert at position 0.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                    Selection.setSelection(editable, end);
                    editable.replace(start, end, itemText);
                    handled = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), itemText);
                }
            }
        }
        return null;
    }
}
