// Stand-in for AndroidX Core's ContextCompat: its receiver registration by API level.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public final class ContextCompat {
    private ContextCompat() {}

    /** API 26-32: only the instant-apps flag exists. */
    public static final class Api26Impl {
        private Api26Impl() {}

        public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
            return context.registerReceiver(receiver, filter, permission, handler, flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
        }
    }

    /** API 33+: flags go to the platform. */
    public static final class Api33Impl {
        private Api33Impl() {}

        public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
            return context.registerReceiver(receiver, filter, permission, handler, flags);
        }
    }
}
