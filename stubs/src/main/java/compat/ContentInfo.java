// Stand-in for AndroidX Core's ContentInfoCompat: the pasted or dropped content.
package compat;

public final class ContentInfo {
    public final ContentInfoImpl impl;

    public ContentInfo(ContentInfoImpl impl) {
        this.impl = impl;
    }

    @Override
    public String toString() {
        return impl.info.toString();
    }
}
