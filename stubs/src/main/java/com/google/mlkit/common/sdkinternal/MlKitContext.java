// Stand-in for ML Kit's component registry: holds the one text recognizer factory.
package com.google.mlkit.common.sdkinternal;

import com.google.mlkit.vision.text.internal.TextRecognizerFactory;

public final class MlKitContext {

    private static final MlKitContext INSTANCE = new MlKitContext();

    private TextRecognizerFactory factory;

    /**
     * Needs no initialisation, unlike ML Kit, whose getInstance throws before it.
     */
    public static MlKitContext getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(Class<?> type) {
        if (type != TextRecognizerFactory.class) {
            throw new IllegalArgumentException("no component " + type.getName());
        }
        if (factory == null) {
            factory = new TextRecognizerFactory();
        }
        return factory;
    }
}
