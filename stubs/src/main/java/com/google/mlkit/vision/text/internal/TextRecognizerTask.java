// Stand-in for ML Kit's text recognition engine: hands the image to Debian's tesseract.
package com.google.mlkit.vision.text.internal;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TextRecognizerTask {

    public final TextRecognizerOptions options;

    public TextRecognizerTask(TextRecognizerOptions options) {
        this.options = options;
    }

    public Text recognize(InputImage image) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("tesseract", image.file.getPath(), "stdout", "-l", options.language).start();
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

    // Blank lines (and the page's form feed) end a text block; every other line is one Text.Line.
    public static Text parse(String text) {
        List<Text.TextBlock> textBlocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        for (String raw : text.replace('\f', '\n').split("\r?\n")) {
            String line = raw.strip();
            if (!line.isEmpty()) {
                lines.add(new Text.Line(line));
            } else if (!lines.isEmpty()) {
                textBlocks.add(new Text.TextBlock(lines));
                lines = new ArrayList<>();
            }
        }
        if (!lines.isEmpty()) {
            textBlocks.add(new Text.TextBlock(lines));
        }
        return new Text(textBlocks);
    }
}
