// Stand-in for AndroidX Core's ViewCompat insets call: hands the listener to the platform view.
package g0;

import android.view.View;

public final class d0_2 {
    private d0_2() {}

    public static void u(View view, o_2 listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.q(v, new s1(insets)).a.insets);
    }
}
