// Stand-in for ML Kit's text recognizer factory: builds recognition tasks and picks their executor.
package com.google.mlkit.vision.text.internal;

import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognizerFactory {

    public final TaskFactory taskFactory = new TaskFactory();
    public final ExecutorSelector executorSelector = new ExecutorSelector();

    public static final class TaskFactory {
        public TextRecognizerTask create(TextRecognizerOptions options) {
            return new TextRecognizerTask(options);
        }
    }
}
