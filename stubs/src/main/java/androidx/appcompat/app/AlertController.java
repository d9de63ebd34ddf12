// Stand-in for AppCompat's AlertController: its AlertParams, what the dialog is built from.
package androidx.appcompat.app;

import android.content.Context;

public final class AlertController {
    private AlertController() {}

    public static final class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;

        public AlertParams(Context context) {
            this.mContext = context;
        }
    }
}
