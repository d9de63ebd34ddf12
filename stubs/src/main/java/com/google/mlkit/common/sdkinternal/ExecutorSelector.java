// Stand-in for ML Kit's executor selector: one shared pool of daemon threads for recognition.
package com.google.mlkit.common.sdkinternal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class ExecutorSelector {

    private ExecutorService pool;

    public final Supplier<Executor> executorProvider = this::pool;

    private synchronized Executor pool() {
        if (pool == null) {
            // Idle threads end after a minute; daemon so they never keep the process alive.
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "text-recognition");
                t.setDaemon(true);
                return t;
            });
        }
        return pool;
    }
}
