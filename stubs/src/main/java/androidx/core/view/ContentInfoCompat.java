// Stand-in for AndroidX Core's ContentInfoCompat: the pasted or dropped content.
package androidx.core.view;

import android.content.ClipData;
import android.view.ContentInfo;

public final class ContentInfoCompat {
    public final Compat31Impl mCompat;

    public ContentInfoCompat(Compat31Impl compat) {
        this.mCompat = compat;
    }

    /**
     * Gives the bare platform ContentInfo text; AndroidX wraps it as ContentInfoCompat{...}.
     */
    @Override
    public String toString() {
        return mCompat.mWrapped.toString();
    }

    /** Hands on to the platform ContentInfo. */
    public static final class Compat31Impl {
        public final ContentInfo mWrapped;

        public Compat31Impl(ContentInfo info) {
            this.mWrapped = info;
        }

        public ClipData getClip() {
            return mWrapped.getClip();
        }

        public int getSource() {
            return mWrapped.getSource();
        }

        public int getFlags() {
            return mWrapped.getFlags();
        }
    }
}
