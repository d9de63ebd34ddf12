// Stand-in for the Tasks API's executors: MAIN runs listeners on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;

import exec.HandlerExecutor;

public final class TaskThreads {

    public static final HandlerExecutor MAIN = new HandlerExecutor(new Handler(Looper.getMainLooper()));

    private TaskThreads() {
    }
}
