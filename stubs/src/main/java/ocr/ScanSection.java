// Stand-in for ML Kit's text block: consecutive lines not split by a blank line.
package ocr;

import java.util.List;

public final class ScanSection {

    public final List<ScanLine> lines;

    public ScanSection(List<ScanLine> lines) {
        this.lines = lines;
    }
}
