package accessibility;

import android.view.View;

/** A click listener that reports whether it handled the click. */
public interface OnClickListener {
    boolean onClick(View view);
}
