// Stand-in for ML Kit's text line.
package ocr;

public final class ScanLine {

    public final String text;

    public ScanLine(String text) {
        this.text = text;
    }
}
