// Stand-in for ML Kit's text recognizer client: runs the engine on its executor, answers by task.
package com.google.mlkit.vision.text.internal;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.internal.RecognizerLogger;
import com.google.mlkit.vision.text.internal.TextRecognizerTask;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class TextRecognizerImpl {

    private final TextRecognizerTask engine;
    private final Executor executor;
    private final RecognizerLogger logger;
    private final TextRecognizerOptions options;
    private volatile boolean closed;

    public TextRecognizerImpl(TextRecognizerTask engine, Executor executor, RecognizerLogger logger, TextRecognizerOptions options) {
        this.engine = engine;
        this.executor = executor;
        this.logger = logger;
        this.options = options;
    }

    public Task process(InputImage image) {
        Task task = new Task();
        try {
            executor.execute(() -> recognise(image, task));
        } catch (RejectedExecutionException e) {
            task.setException(e);
        }
        return task;
    }

    private void recognise(InputImage image, Task task) {
        // A closed recognizer fails the task here with IllegalStateException, on the worker
        // thread; ML Kit fails it at once with an MlKitException.
        if (closed) {
            task.setException(new IllegalStateException("the recognizer is closed"));
            return;
        }
        long start = System.nanoTime();
        try {
            Text result = engine.recognize(image);
            logger.d(options.language + ": " + result.textBlocks.size() + " text blocks in "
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
