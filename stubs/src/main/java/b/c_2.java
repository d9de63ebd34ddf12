// Stand-in for AndroidX Activity's PickVisualMedia.ImageOnly media type.
package b;

public final class c_2 {
    public static final c_2 a = new c_2("image/*");
    public final String mimeType;

    public c_2(String mimeType) {
        this.mimeType = mimeType;
    }
}
