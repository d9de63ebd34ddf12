// Stand-in for ML Kit's text recognizer options: carries the tesseract language.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions("eng");

    public final String language;

    public TextRecognizerOptions(String language) {
        this.language = language;
    }

    public String getLoggerName() {
        return "TextRecognizer-" + language;
    }
}
