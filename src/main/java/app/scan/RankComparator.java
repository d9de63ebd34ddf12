/*
 * Sorts candidate strings by the Integer scores in a shared map, with
 * ScanTextParser.alphanumericUpper used only to break ties.
 */
package app.scan;

import java.util.Comparator;
import java.util.HashMap;

// Orders by descending score, then by the longer alphanumeric form first.
public final class RankComparator implements Comparator {
    public final HashMap scores;

    public RankComparator(HashMap scores) {
        this.scores = scores;
    }

    @Override
    public int compare(Object a, Object b) {
        String left = (String) a;
        String right = (String) b;
        // Every compared string needs an entry in scores; a missing key throws
        // NullPointerException on intValue.
        int leftScore = ((Integer) scores.get(left)).intValue();
        int rightScore = ((Integer) scores.get(right)).intValue();
        if (leftScore != rightScore) {
            return rightScore - leftScore;
        }

        // Equal score and length gives 0, so a stable sort such as Collections.sort keeps those
        // strings in input order.
        return ScanTextParser.alphanumericUpper(right).length()
                    - ScanTextParser.alphanumericUpper(left).length();
    }
}
