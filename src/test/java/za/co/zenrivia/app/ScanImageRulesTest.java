/*
 * Checks two image rules of ScanActivity: decodeScaledImage halves a large photo, keeps a small
 * one and refuses bytes that are not an image, and readExifRotation turns the EXIF orientation tag
 * into degrees. picture() writes a plain grey image with ImageIO, and size() reads its dimensions
 * back through BitmapFactory.
 */
package za.co.zenrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ScanImageRulesTest {
    private ScanActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    // Written with ImageIO: a large Bitmap.compress under Robolectric takes half a minute.
    private Uri picture(String name, int w, int h) throws IOException {
        File f = new File(activity.getCacheDir(), name);
        // The text after the first dot is the ImageIO format name, so "big.png" gives "png" and
        // "o0.jpg" gives "jpg".
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY), name.substring(name.indexOf('.') + 1), f);
        return Uri.fromFile(f);
    }

    private static String size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read to fill outWidth and outHeight; no pixels are decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void largePhotoIsHalvedSmallOneKeptUnreadableRefused() throws Exception {
        File big = activity.decodeScaledImage(picture("big.png", 4200, 4000)).file;
        // 4200×4000 comes back as 2100×2000, while 40×30 keeps its size, and the result file is
        // named with ".img".
        assertEquals("2100x2000", size(big));
        File small = activity.decodeScaledImage(picture("small.png", 40, 30)).file;
        assertEquals("40x30", size(small));
        assertTrue(small.getName().endsWith(".img"));
        File junk = new File(activity.getCacheDir(), "junk.jpg");
        Files.writeString(junk.toPath(), "not a picture");
        // Robolectric decodes non-image bytes unless told not to. Turning that off makes the
        // decode fail, so decodeScaledImage must throw IOException.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertThrows(IOException.class, () -> activity.decodeScaledImage(Uri.fromFile(junk)));
    }

    @Test
    public void exifOrientationGivesRotation() throws Exception {
        // EXIF orientation values 6, 3 and 8 mean rotations of 90, 180 and 270 degrees. The null
        // case writes no tag and must give 0.
        String[] tags = {"6", "3", "8", null};
        int[] degrees = {90, 180, 270, 0};
        for (int i = 0; i < tags.length; i++) {
            Uri uri = picture("o" + i + ".jpg", 8, 6);
            if (tags[i] != null) {
                ExifInterface exif = new ExifInterface(uri.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, tags[i]);
                exif.saveAttributes();
            }
            // Each picture gets its own file name, so one case's tag cannot leak into the next.
            assertEquals(degrees[i], activity.readExifRotation(uri));
        }
    }
}
