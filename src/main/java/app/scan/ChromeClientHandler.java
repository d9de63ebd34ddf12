/*
 * Reports each tab's page-load progress to the activity and answers file inputs in the page.
 * onShowFileChooser stores the WebView callback in act.fileChooserCallback and may prepare a
 * camera temp file and URI in act.cameraFile and act.cameraImageUri. It then launches either the
 * camera or a chooser via act.fileChooserLauncher, and ActivityCallbacks later delivers the result
 * and clears those fields. Only one chooser can be pending, so a new request cancels the one
 * before it.
 */
package app.scan;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.R;

public final class ChromeClientHandler extends WebChromeClient {

    public final MainActivity activity;
    public final Tab tab;

    public ChromeClientHandler(MainActivity activity, Tab tab) {
        super();
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is stored on the tab before updateProgress is called, so the activity reads the
        // new value.
        tab.progress = newProgress;
        activity.updateProgress(tab);
    }

    @Override // handle file upload requests from the webview
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        final MainActivity act = activity;
        // cancel any existing callback
        if (act.fileChooserCallback != null) {
            act.fileChooserCallback.onReceiveValue(null);
        }
        act.fileChooserCallback = callback;

        // build the camera intent first so we can pass it as an initial intent
        // to the chooser - this shows Camera alongside other apps like file managers
        String[] acceptTypes = params.getAcceptTypes();
        boolean imageRequested = acceptTypes == null || acceptTypes.length == 0; // allow image by default if no accept type specified
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (type == null || type.isEmpty() || type.contains("image") || type.equals("*/*")) {
                    imageRequested = true;
                }
            }
        }

        Intent cameraIntent = null;
        // Cleared first so that a failed setup below cannot leave an earlier photo's file or URI
        // paired with this request.
        act.cameraImageUri = null;
        act.cameraFile = null;
        if (imageRequested) {
            try {
                // create a temp file for the camera to write into
                File cameraDir = new File(act.getCacheDir(), "camera");
                // The camera folder in the cache is the one that BackgroundTask code 1 later clears
                // of photos older than 24 hours.
                cameraDir.mkdirs();
                act.cameraFile = File.createTempFile("photo_", ".jpg", cameraDir);
                // The authority, the package name plus .files, must match a FileProvider declared
                // for the app; otherwise getUriForFile throws and the catch drops the camera
                // option.
                act.cameraImageUri = FileProvider.getUriForFile(act, act.getPackageName()
                        + ".files", act.cameraFile);

                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, act.cameraImageUri);
                // The grants let the camera app write to a provider URI that it does not own.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                act.cameraImageUri = null;
                act.cameraFile = null;
                cameraIntent = null;
            }
        }

        try {
            // isCaptureEnabled reflects the input's capture attribute; without a camera intent,
            // the normal chooser is used even then.
            if (params.isCaptureEnabled() && cameraIntent != null) {
                // capture attribute present - go straight to camera
                act.fileChooserLauncher.launch(cameraIntent);
            } else {
                // normal file chooser with camera as an extra option
                Intent fileIntent = params.createIntent();
                // Multiple selection is allowed only for MODE_OPEN_MULTIPLE.
                fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                        params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                // always use ACTION_CHOOSER so native chooser dialog appears
                Intent chooser = Intent.createChooser(fileIntent, act.getString(R.string.choose_file));
                if (cameraIntent != null) {
                    // add camera as an initial intent so it shows alongside other apps
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                }
                act.fileChooserLauncher.launch(chooser);
            }
        } catch (Exception e) {
            // If no app can handle the intent, no result will arrive, so the callback is cleared
            // and cancelled here.
            act.fileChooserCallback = null;
            callback.onReceiveValue(null);
            Toast.makeText(act, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
        // Returning true tells the WebView that this client will answer the callback. Every path
        // above does so, either directly or through the launcher result.
        return true;
    }

}
