// Stand-in for AndroidX WebKit's WebViewCompat.WebMessageListener.
package k1;

import android.net.Uri;
import android.webkit.WebView;

public interface WebMessageListener {
    void onPostMessage(WebView view, String message, Uri sourceOrigin);
}
