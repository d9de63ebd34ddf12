package app.scan;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The scanner's insets: the toolbar keeps its own top padding plus the status bar and cutout, the
 * root view's sides and bottom take the system bars (the keyboard's height at the bottom when it
 * shows).
 */
public final class ScanInsetsListener implements OnApplyWindowInsetsListener {

    public final View toolbar;
    public final int initialTop;

    public ScanInsetsListener(View toolbar) {
        this.toolbar = toolbar;
        this.initialTop = toolbar.getPaddingTop();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat.Impl core = insets.mImpl;
        Insets bars = core.getInsets(7); // system bars
        toolbar.setPadding(toolbar.getPaddingLeft(), initialTop + core.getInsets(129).top, // status bar and cutout
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        int bottom = core.isVisible(8) ? core.getInsets(8).bottom : bars.bottom;
        view.setPadding(bars.left, 0, bars.right, bottom);
        return insets;
    }
}
