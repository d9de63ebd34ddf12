/*
 * Gives Robolectric the parseResult that reads a file chooser's answer. It returns null unless the
 * result is RESULT_OK with data. Otherwise it returns one Uri per ClipData item, or the single
 * data Uri when there is no ClipData.
 */
package za.co.zenrivia.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's WebView provider part that Robolectric lacks: reading the files a chooser picked. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        ClipData clip = data.getClipData();
        // With no ClipData and no data Uri, the result is null rather than an empty array.
        if (clip == null) return data.getData() == null ? null : new Uri[] {data.getData()};
        Uri[] uris = new Uri[clip.getItemCount()];
        for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
        return uris;
    }
}
