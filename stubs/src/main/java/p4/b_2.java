// Stand-in for AndroidX Core's SoftwareKeyboardControllerCompat: the view whose window takes the keyboard.
package p4;

import android.view.View;

public final class b_2 {
    public final View view;

    public b_2(View view) {
        this.view = view;
    }
}
