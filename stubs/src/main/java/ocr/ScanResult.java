// Stand-in for ML Kit's recognised text: the sections in reading order.
package ocr;

import java.util.List;

public final class ScanResult {

    public final List<ScanSection> sections;

    public ScanResult(List<ScanSection> sections) {
        this.sections = sections;
    }
}
