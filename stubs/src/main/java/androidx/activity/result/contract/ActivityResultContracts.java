// Stand-in for AndroidX Activity's ActivityResultContracts: the PickVisualMedia.ImageOnly media type.
package androidx.activity.result.contract;

/**
 * ImageOnly gets a mimeType field, which AndroidX's singleton lacks.
 */
public final class ActivityResultContracts {
    private ActivityResultContracts() {}

    public static final class PickVisualMedia {
        private PickVisualMedia() {}

        public static final class ImageOnly {
            public static final ImageOnly INSTANCE = new ImageOnly("image/*");
            public final String mimeType;

            public ImageOnly(String mimeType) {
                this.mimeType = mimeType;
            }
        }
    }
}
