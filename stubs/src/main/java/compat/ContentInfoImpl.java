// Stand-in for AndroidX Core's ContentInfoCompat implementation: hands on to the platform ContentInfo.
package compat;

import android.content.ClipData;

public final class ContentInfoImpl {
    public final android.view.ContentInfo info;

    public ContentInfoImpl(android.view.ContentInfo info) {
        this.info = info;
    }

    public ClipData getClip() {
        return info.getClip();
    }

    public int getSource() {
        return info.getSource();
    }

    public int getFlags() {
        return info.getFlags();
    }
}
