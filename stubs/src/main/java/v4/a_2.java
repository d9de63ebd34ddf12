// Stand-in for ML Kit's text recognition engine: hands the image to Debian's tesseract.
package v4;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ocr.ScanLine;
import ocr.ScanResult;
import ocr.ScanSection;
import vision.ScanImage;

public final class a_2 {

    public final w4.a_2 options;

    public a_2(w4.a_2 options) {
        this.options = options;
    }

    public ScanResult a(ScanImage image) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("tesseract", image.file.getPath(), "stdout", "-l", options.a).start();
        try {
            // stderr only carries a few status lines, so reading it after stdout cannot block.
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String errors = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int code = p.waitFor();
            if (code != 0) {
                throw new IOException("tesseract exited with " + code + ": " + errors);
            }
            return parse(text);
        } finally {
            p.destroy();
        }
    }

    // Blank lines (and the page's form feed) end a section; every other line is one ScanLine.
    public static ScanResult parse(String text) {
        List<ScanSection> sections = new ArrayList<>();
        List<ScanLine> lines = new ArrayList<>();
        for (String raw : text.replace('\f', '\n').split("\r?\n")) {
            String line = raw.strip();
            if (!line.isEmpty()) {
                lines.add(new ScanLine(line));
            } else if (!lines.isEmpty()) {
                sections.add(new ScanSection(lines));
                lines = new ArrayList<>();
            }
        }
        if (!lines.isEmpty()) {
            sections.add(new ScanSection(lines));
        }
        return new ScanResult(sections);
    }
}
