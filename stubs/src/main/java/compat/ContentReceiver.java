// Stand-in for AndroidX Core's OnReceiveContentListener.
package compat;

import android.view.View;

public interface ContentReceiver {
    ContentInfo onReceiveContent(View view, ContentInfo payload);
}
