// Stand-in for ML Kit's recognised text: the text blocks in reading order.
package com.google.mlkit.vision.text;

import java.util.List;

public final class Text {
    public final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    /** Consecutive lines not split by a blank line. */
    public static final class TextBlock {
        public final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }
    }

    /** One line of text. */
    public static final class Line {
        public final String text;

        public Line(String text) {
            this.text = text;
        }
    }
}
