// Stand-in for the Tasks API's executors: MAIN_THREAD runs listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;

public final class TaskExecutors {

    public static final HandlerExecutor MAIN_THREAD = new HandlerExecutor(new Handler(Looper.getMainLooper()));

    private TaskExecutors() {
    }
}
