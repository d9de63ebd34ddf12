/*
 * Lets the user photograph or pick an image, prepares it for an ML Kit Latin text recognizer, and
 * searches a product list from typed text, returning the chosen product to the caller as a result
 * Intent. Button clicks lead to launchCamera or launchGallery. startScan clears the screen and
 * queues photo work on the three-thread decodeExecutor. runSearch and loadMatches queue searches
 * on the single-threaded listExecutor. photoVersion and listVersion are bumped on the main thread
 * and handed to each queued task. The photo URI, a pending camera URI and the raw text survive
 * recreation through the saved-state Bundle.
 */
package za.co.zenrivia.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.os.BundleCompat;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.internal.RecognizerLogger;
import com.google.mlkit.vision.text.internal.TextRecognizerFactory;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;
import com.google.mlkit.vision.text.internal.TextRecognizerTask;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.scan.ParsedScanResult;
import app.scan.PhotoCopyTask;
import app.scan.ProductItem;
import app.scan.ProductPreloadTask;
import app.scan.QuoteOrPreviewTask;
import app.scan.RestoreSearchRunnable;
import app.scan.ScanClickListener;
import app.scan.ScanInsetsListener;
import app.scan.ScanResultHandler;
import app.scan.ScanTextParser;
import app.scan.SearchActionListener;
import app.scan.SearchTask;

public class ScanActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    /**
     * Shared by the startup preload, preview and photo-copy tasks, so up to three of them run at
     * once; after onDestroy calls shutdownNow, submissions throw RejectedExecutionException, which
     * every caller here catches and drops.
     */
    public final ExecutorService decodeExecutor = Executors.newFixedThreadPool(3);
    /**
     * A single thread, so search tasks run one at a time in the order loadMatches queued them.
     */
    public final ExecutorService listExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextRecognizerImpl textRecognizer;

    public ImageView photoView;
    public View busyView;
    public TextView busyText;
    public TextView resultLabel;
    public TextInputEditText queryInput;
    public LinearLayout resultsLayout;
    public TextView rawToggle;
    public TextView rawText;

    public android.net.Uri photoUri;
    public int photoVersion;
    public int listVersion;
    /**
     * A plain LruCache whose default sizeOf counts each entry as 1, so it keeps at most 40 entries
     * before evicting the least recently used.
     */
    public final LruCache thumbnailCache = new LruCache(40);

    /**
     * Set before the camera launches so the target file's URI survives process death through
     * onSaveInstanceState until the camera result arrives.
     */
    public android.net.Uri pendingCameraUri;
    public ActivityResultLauncher cameraLauncher;
    public ActivityResultLauncher galleryLauncher;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the layout behind the system bars; the insets listener below then has to supply
        // the padding the bars would otherwise take.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_scan);

        Toolbar toolbar = (MaterialToolbar) findViewById(R.id.scan_toolbar);
        toolbar.setNavigationOnClickListener(new ScanClickListener(this, 4));
        View root = findViewById(R.id.scan_root);
        ScanInsetsListener initialPadding = new ScanInsetsListener(toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(root, initialPadding);
        Window window = getWindow();
        SoftwareKeyboardControllerCompat keyboardController = new SoftwareKeyboardControllerCompat(root);
        int sdkInt = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat.Impl statusBarController;
        if (sdkInt >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            WindowInsetsControllerCompat.Impl30 controller30 = new WindowInsetsControllerCompat.Impl30(insetsController, keyboardController);
            statusBarController = controller30;
            controller30.mWindow = window;
        } else {
            statusBarController = sdkInt >= 26 ? new WindowInsetsControllerCompat.Impl26(window, keyboardController) : new WindowInsetsControllerCompat.Impl20(window, keyboardController);
        }
        // Light status bar appearance means dark icons, suited to a light background; the same
        // controller selection is repeated below to set light navigation bar icons.
        statusBarController.setAppearanceLightStatusBars(true);
        Window navWindow = getWindow();
        SoftwareKeyboardControllerCompat navKeyboardController = new SoftwareKeyboardControllerCompat(root);
        int navSdkInt = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat.Impl navBarController;
        if (navSdkInt >= 30) {
            WindowInsetsController insetsController = navWindow.getInsetsController();
            WindowInsetsControllerCompat.Impl30 controller30 = new WindowInsetsControllerCompat.Impl30(insetsController, navKeyboardController);
            navBarController = controller30;
            controller30.mWindow = navWindow;
        } else {
            navBarController = navSdkInt >= 26 ? new WindowInsetsControllerCompat.Impl26(navWindow, navKeyboardController) : new WindowInsetsControllerCompat.Impl20(navWindow, navKeyboardController);
        }
        navBarController.setAppearanceLightNavigationBars(true);
        photoView = (ImageView) findViewById(R.id.photo);
        busyView = findViewById(R.id.busy);
        busyText = (TextView) findViewById(R.id.busy_text);
        resultLabel = (TextView) findViewById(R.id.result_label);
        queryInput = (TextInputEditText) findViewById(R.id.query);
        resultsLayout = (LinearLayout) findViewById(R.id.results);
        rawText = (TextView) findViewById(R.id.raw_text);
        rawToggle = (TextView) findViewById(R.id.raw_toggle);
        rawToggle.setOnClickListener(new ScanClickListener(this, 5));
        TextRecognizerOptions recognizerOptions = TextRecognizerOptions.DEFAULT_OPTIONS;
        // The recognizer is assembled from ML Kit's internal factory pieces with DEFAULT_OPTIONS:
        // a task, an executor from the selector and a logger. It is closed in onDestroy.
        TextRecognizerFactory recognizerFactory = (TextRecognizerFactory) MlKitContext.getInstance().get(TextRecognizerFactory.class);
        TextRecognizerTask recognizerTask = recognizerFactory.taskFactory.create(recognizerOptions);
        ExecutorSelector executorSelector = recognizerFactory.executorSelector;
        Executor recognizerExecutor = executorSelector.executorProvider.get();
        RecognizerLogger recognizerLogger = RecognizerLogger.forName(recognizerOptions.getLoggerName());
        textRecognizer = new TextRecognizerImpl(recognizerTask, recognizerExecutor, recognizerLogger, recognizerOptions);

        // Launchers are registered during onCreate because the Activity Result API requires
        // registration before the activity reaches STARTED; their results go to ScanResultHandler.
        cameraLauncher = registerForActivityResult(new ActivityResultContract(4), new ScanResultHandler(this, 1));
        galleryLauncher = registerForActivityResult(new ActivityResultContract(1), new ScanResultHandler(this, 0));
        findViewById(R.id.btn_camera).setOnClickListener(new ScanClickListener(this, 0));
        findViewById(R.id.btn_gallery).setOnClickListener(new ScanClickListener(this, 1));
        findViewById(R.id.btn_search).setOnClickListener(new ScanClickListener(this, 2));
        queryInput.setOnEditorActionListener(new SearchActionListener(this));
        findViewById(R.id.btn_whatsapp).setOnClickListener(new ScanClickListener(this, 3));
        // Runs in the background at each creation with the application context, so it does not
        // hold this activity; a rejected submission is ignored.
        ProductPreloadTask startupTask = new ProductPreloadTask(getApplicationContext(), 2);
        try {
            decodeExecutor.execute(startupTask);
        } catch (RejectedExecutionException ignored) {}
        if (savedInstanceState != null) {
            // On API 34 and above the typed BundleCompat getter is used; below that, the untyped
            // value is read and kept only if it really is a Uri, otherwise the field is cleared.
            if (Build.VERSION.SDK_INT >= 34) {
                this.pendingCameraUri = (android.net.Uri) BundleCompat.getParcelable(savedInstanceState, "pendingCamera", android.net.Uri.class);
            } else {
                Parcelable savedCamera = savedInstanceState.getParcelable("pendingCamera");
                if (savedCamera instanceof android.net.Uri) {
                    this.pendingCameraUri = (android.net.Uri) savedCamera;
                } else {
                    this.pendingCameraUri = null;
                }
            }
            if (Build.VERSION.SDK_INT >= 34) {
                android.net.Uri savedPhoto = (android.net.Uri) BundleCompat.getParcelable(savedInstanceState, "photoUri", android.net.Uri.class);
                this.photoUri = savedPhoto;
                if (savedPhoto != null) {
                    // A restored photo is only re-queued through the preview task; no new scan or
                    // version bump happens here, so the earlier results are not recomputed.
                    QuoteOrPreviewTask previewTask = new QuoteOrPreviewTask(this, 2, savedPhoto);
                    try {
                        decodeExecutor.execute(previewTask);
                    } catch (RejectedExecutionException ignored) {}
                }
            } else {
                Parcelable savedParcelable = savedInstanceState.getParcelable("photoUri");
                if (savedParcelable instanceof android.net.Uri) {
                    android.net.Uri savedPhoto = (android.net.Uri) savedParcelable;
                    this.photoUri = savedPhoto;
                    if (savedPhoto != null) {
                        QuoteOrPreviewTask previewTask = new QuoteOrPreviewTask(this, 2, savedPhoto);
                        try {
                            decodeExecutor.execute(previewTask);
                        } catch (RejectedExecutionException ignored) {}
                    }
                } else {
                    this.photoUri = null;
                }
            }
            String savedRaw = savedInstanceState.getString("raw");
            // An empty saved string, which onSaveInstanceState writes when there is no raw text,
            // leaves the raw section hidden.
            if (savedRaw != null && !savedRaw.isEmpty()) {
                this.rawText.setText(savedRaw);
                this.rawToggle.setVisibility(View.VISIBLE);
            }
        } else {
            // Only a fresh start reads the launch mode; after recreation the camera or gallery is
            // not reopened, so a rotation does not launch a second picker.
            String mode = getIntent().getStringExtra("mode");
            if ("camera".equals(mode)) {
                launchCamera();
            } else if ("gallery".equals(mode)) {
                launchGallery();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Releases the recognizer before stopping the executors; any task still queued after
        // shutdownNow is interrupted or dropped.
        this.textRecognizer.close();
        this.decodeExecutor.shutdownNow();
        this.listExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has restored photoUri and after super has restored the query field's
        // text, which is why the check sits here and not in onCreate. A search is only re-posted
        // when a photo exists, no camera capture is outstanding and the query is not blank.
        if (this.photoUri != null && this.pendingCameraUri == null && this.queryInput.getText() != null && !this.queryInput.getText().toString().trim().isEmpty()) {
            RestoreSearchRunnable restoreTask = new RestoreSearchRunnable(10, this);
            // Posting defers the search until after the restore pass finishes instead of running
            // it inside this callback.
            this.mainHandler.post(restoreTask);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        String raw;
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingCamera", this.pendingCameraUri);
        outState.putParcelable("photoUri", this.photoUri);
        // A null text is stored as "", which onCreate treats as no raw text.
        if (this.rawText.getText() == null) {
            raw = "";
        } else {
            raw = this.rawText.getText().toString();
        }
        outState.putString("raw", raw);
    }

    public final boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }
    
    /**
     * Opens its own stream, separate from the one used to decode the pixels, and turns the EXIF
     * Orientation tag into the clockwise degrees that InputImage takes.
     */
    public final int readExifRotation(android.net.Uri photoUri) {
        try (java.io.InputStream stream = getContentResolver().openInputStream(photoUri)) {
            if (stream == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(stream);
            int orientation = 1;
            ExifInterface.ExifAttribute attribute = exif.getExifAttribute("Orientation");
            if (attribute != null) {
                try {
                    orientation = attribute.getIntValue(exif.platformExif);
                } catch (NumberFormatException ignored) {
                }
            }
            // Mirrored orientations (4, 5, 7) map to the angle of their rotation (180, 270, 90),
            // so mirroring is dropped. A missing tag, an unparsable tag, a null stream or any
            // exception gives 0.
            switch (orientation) {
                case 3:
                case 4:
                    return 180;
                case 7:
                case 6:
                    return 90;
                case 5:
                case 8:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception ignored) {
            return 0;
        }
    }
    
    /**
     * Decodes the photo under a pixel budget of 16,500,000. First only the bounds are read. Then
     * the sample size doubles until width times height divided by its square fits the budget. For
     * example, 6000×4000 is 24,000,000 pixels; at sample 2 that gives 6,000,000, so decoding
     * starts at 2. If the product is zero or negative, the loop is skipped and sample stays 1.
     */
    public final InputImage decodeScaledImage(android.net.Uri photoUri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (java.io.InputStream stream = getContentResolver().openInputStream(photoUri)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        long tPixels = (long) bounds.outWidth * bounds.outHeight;
        int tSample = 1;
        while (tPixels > 0) {
            long tK = tSample;
            if (tPixels / (tK * tK) <= 16500000L) {
                break;
            }
            tSample *= 2;
        }
        // When no downsampling is needed, a full-size decode through InputImage.fromFilePath is tried first. If
        // it runs out of memory, decoding falls back to sample 2. Its IOException is not caught
        // here.
        if (tSample == 1) {
            // Set before the attempt, so a full-size OutOfMemoryError continues with sample 2 in
            // the loop below.
            tSample = 2;
            try {
                return InputImage.fromFilePath(this, photoUri);
            } catch (OutOfMemoryError ignored) {
            }
        }
        OutOfMemoryError tOom = null;
        // Each OutOfMemoryError doubles the sample, so at most 2, 4 and 8 are tried. A starting
        // sample above 8, which needs more than 1,056,000,000 pixels, skips the loop and throws
        // with a null cause.
        while (tSample <= 8) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = tSample;
                Bitmap bitmap;
                try (java.io.InputStream stream = getContentResolver().openInputStream(photoUri)) {
                    bitmap = BitmapFactory.decodeStream(stream, null, opts);
                }
                if (bitmap == null) {
                    // BitmapFactory returns null for data it cannot decode; this is reported as
                    // IOException rather than retried at a smaller size.
                    throw new IOException("cannot read the photo");
                }
                int rotation = readExifRotation(photoUri);
                long startMs = SystemClock.elapsedRealtime();
                InputImage bitmapData = new InputImage(bitmap, rotation);
                // Mirrors ML Kit's own creation logging for bitmap input, with the time measured
                // from just before the InputImage was built.
                InputImage.logCreation(1, startMs, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), rotation);
                return bitmapData;
            } catch (OutOfMemoryError error) {
                tOom = error;
                tSample *= 2;
            }
        }
        throw new IOException("photo too large", tOom);
    }

    /**
     * Starts a new scan of photoUri: queues the preview, resets every result view, shows the
     * reading message, then queues the copy task tagged with the new photo version.
     */
    public final void startScan(android.net.Uri photoUri) {
        QuoteOrPreviewTask previewTask = new QuoteOrPreviewTask(this, 2, photoUri);
        try {
            decodeExecutor.execute(previewTask);
        } catch (RejectedExecutionException ignored) {
        }
        this.resultsLayout.removeAllViews();
        this.resultLabel.setVisibility(View.GONE);
        this.rawText.setText("");
        this.rawText.setVisibility(View.GONE);
        this.rawToggle.setVisibility(View.GONE);
        showBusy(getString(R.string.scan_reading));
        // Each scan gets a number above every earlier one. listVersion is also raised, so a list
        // request queued before this scan no longer holds the current list number.
        int tI = this.photoVersion + 1;
        this.photoVersion = tI;
        this.listVersion++;
        PhotoCopyTask scanTask = new PhotoCopyTask(this, photoUri, tI, 0);
        try {
            decodeExecutor.execute(scanTask);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Searches from the typed query. A blank query does nothing. Otherwise the keyboard is hidden
     * and the query is parsed as nameplate text.
     */
    public final void runSearch() {
        String query;
        if (this.queryInput.getText() == null) {
            query = "";
        } else {
            query = this.queryInput.getText().toString().trim();
        }
        if (query.isEmpty()) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(this.queryInput.getWindowToken(), 0);
        }
        ParsedScanResult parsed = ScanTextParser.parseNameplate(query);
        ArrayList<String> tokens = parsed.tokens;
        // Fallback when the parser found no tokens. Each whitespace-separated word whose
        // normalized form has at least three characters is kept, unless it matches the parser's
        // extracted text after the same normalization. The raw word goes into tokens and the
        // normalized form into uniqueTokens.
        if (tokens.isEmpty()) {
            for (String word : query.split("\\s+")) {
                String normalized = ScanTextParser.alphanumericUpper(word);
                if (normalized.length() >= 3) {
                    String parsedText = parsed.text;
                    if (parsedText == null || !normalized.equalsIgnoreCase(ScanTextParser.alphanumericUpper(parsedText))) {
                        tokens.add(word);
                        parsed.uniqueTokens.add(normalized);
                    }
                }
            }
        }
        this.resultsLayout.removeAllViews();
        this.resultLabel.setVisibility(View.GONE);
        loadMatches(parsed, false);
    }

    /**
     * Raises listVersion, shows the loading message and hands the new number with the parsed query
     * and flag to a SearchTask on listExecutor.
     */
    public final void loadMatches(ParsedScanResult parsedScanResult, boolean z) {
        int tI = this.listVersion + 1;
        this.listVersion = tI;
        showBusy(getString(R.string.scan_loading_list));
        SearchTask searchTask = new SearchTask(this, getApplicationContext(), tI, parsedScanResult, z);
        try {
            listExecutor.execute(searchTask);
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final void finishWithProduct(ProductItem productItem) {
        // -1 is RESULT_OK; the caller receives a "url" extra built from the product id.
        setResult(-1, new Intent().putExtra("url", "https://www.store.example/products/p" + productItem.productId));
        finish();
    }

    /**
     * A null message hides the busy view (8 is GONE); any other message shows it (0 is VISIBLE)
     * and sets its text. Hiding leaves the old text in place.
     */
    public final void showBusy(String str) {
        this.busyView.setVisibility(str == null ? 8 : 0);
        if (str != null) {
            this.busyText.setText(str);
        }
    }

    public final void launchCamera() {
        android.net.Uri cameraUri;
        try {
            // The capture goes into a new uniquely named file under cache/camera, shared with the
            // camera app through a FileProvider URI whose authority is the package name plus
            // ".files".
            File file = new File(getCacheDir(), "camera");
            file.mkdirs();
            File photoFile = File.createTempFile("plate_", ".jpg", file);
            this.pendingCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".files", photoFile);
            ActivityResultLauncher launcher = this.cameraLauncher;
            cameraUri = this.pendingCameraUri;
            launcher.launch(cameraUri);
        } catch (Exception ignored) {
            // Any failure, including file creation or having no camera app, clears the pending URI
            // so a later restore does not expect a capture, then shows a short message.
            this.pendingCameraUri = null;
            Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    public final void launchGallery() {
        try {
            PickVisualMediaRequest request = new PickVisualMediaRequest();
            // Restricts the system photo picker to images; if launching throws, a short message is
            // shown instead.
            request.mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            this.galleryLauncher.launch(request);
        } catch (Exception ignored) {
            Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

}
