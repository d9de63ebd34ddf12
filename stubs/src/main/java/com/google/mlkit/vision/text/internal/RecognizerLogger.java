// Stand-in for ML Kit's logger: writes to the platform log under its name.
package com.google.mlkit.vision.text.internal;

import android.util.Log;

public final class RecognizerLogger {

    public final String name;

    public RecognizerLogger(String name) {
        this.name = name;
    }

    public static RecognizerLogger forName(String name) {
        return new RecognizerLogger(name);
    }

    public void d(String message) {
        Log.d(name, message);
    }

    public void e(String message, Throwable error) {
        Log.e(name, message, error);
    }
}
