// Stand-in for AndroidX Activity's result contracts: 1 pick an image, 3 start an Intent, 4 take a picture.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.PickVisualMediaRequest;

public final class ActivityResultContract {
    public final int code;

    public ActivityResultContract(int code) {
        this.code = code;
    }

    public Intent createIntent(Context context, Object input) {
        switch (code) {
            case 1:
                // Always uses the system photo picker, unlike AndroidX, which falls back to other
                // pick Intents where that picker is missing.
                return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(((ActivityResultContracts.PickVisualMedia.ImageOnly) ((PickVisualMediaRequest) input).mediaType).mimeType);
            case 4:
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, (Uri) input)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            default:
                return (Intent) input;
        }
    }

    public Object parseResult(int resultCode, Intent data) {
        switch (code) {
            case 1:
                return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            case 4:
                return resultCode == Activity.RESULT_OK;
            default:
                return new ActivityResult(resultCode, data);
        }
    }
}
