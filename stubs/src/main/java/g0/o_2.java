// Stand-in for AndroidX Core's OnApplyWindowInsetsListener.
package g0;

import android.view.View;

public interface o_2 {
    s1 q(View view, s1 insets);
}
