// Stand-in for ML Kit's text recognizer client: runs the engine on its executor, answers by task.
package com.google.mlkit.vision.text.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import ocr.ScanResult;
import s2.rg;
import tasks.PendingTask;
import v4.a_2;
import vision.ScanImage;

public final class zzn {

    private final a_2 engine;
    private final Executor executor;
    private final rg logger;
    private final w4.a_2 options;
    private volatile boolean closed;

    public zzn(a_2 engine, Executor executor, rg logger, w4.a_2 options) {
        this.engine = engine;
        this.executor = executor;
        this.logger = logger;
        this.options = options;
    }

    public PendingTask process(ScanImage image) {
        PendingTask task = new PendingTask();
        try {
            executor.execute(() -> recognise(image, task));
        } catch (RejectedExecutionException e) {
            task.setException(e);
        }
        return task;
    }

    private void recognise(ScanImage image, PendingTask task) {
        if (closed) {
            task.setException(new IllegalStateException("the recognizer is closed"));
            return;
        }
        long start = System.nanoTime();
        try {
            ScanResult result = engine.a(image);
            logger.d(options.a + ": " + result.sections.size() + " sections in "
                    + (System.nanoTime() - start) / 1000000 + " ms");
            task.setResult(result);
        } catch (Exception e) {
            logger.e("recognition failed", e);
            task.setException(e);
        }
    }

    public void close() {
        closed = true;
    }
}
