// Stand-in for AndroidX WebKit's WebViewCompat: a polApp JavaScript bridge and document-start scripts.
package androidx.webkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Set;
import java.util.WeakHashMap;

public final class WebViewCompat {
    public interface WebMessageListener {
        void onPostMessage(WebView view, String message, Uri sourceOrigin);
    }

    /** The document-start script kept for each WebView. */
    public static final WeakHashMap<WebView, String> scripts = new WeakHashMap<>();

    private WebViewCompat() {}

    /** Page script reaches the listener through window.polApp.postMessage(msg), from allowed origins only. */
    public static void addWebMessageListener(WebView view, Set origins, WebMessageListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                main.post(() -> {
                    Uri page = Uri.parse(String.valueOf(view.getUrl()));
                    String origin = page.getScheme() + "://" + page.getAuthority();
                    if (origins.contains(origin)) listener.onPostMessage(view, message, Uri.parse(origin));
                });
            }
        }, "polApp");
    }

    public static void addDocumentStartJavaScript(WebView view, String script, Set origins) {
        scripts.put(view, script);
    }
}
