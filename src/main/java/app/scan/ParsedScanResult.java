/*
 * Holds the result of parsing scanned text: the text, two flags, the ordered token list, four
 * insertion-ordered token sets and two string maps. The collections are final and start empty, so
 * callers fill them in place.
 */
package app.scan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class ParsedScanResult {
    public String text;
    public boolean ready;
    public boolean active;
    public final ArrayList<String> tokens = new ArrayList<>();
    public final LinkedHashSet<String> uniqueTokens = new LinkedHashSet<>();
    public final LinkedHashSet<String> normalizedTokens = new LinkedHashSet<>();
    public final LinkedHashSet<String> fuzzyTokens = new LinkedHashSet<>();
    public final LinkedHashSet<String> keywords = new LinkedHashSet<>();
    public final HashMap<String, String> frequencies = new HashMap<>();
    public final HashMap<String, String> positions = new HashMap<>();

    /**
     * Returns null instead of throwing when no token has been added.
     */
    public String firstToken() {
        return tokens.isEmpty() ? null
              : (String) tokens.get(0);
    }
}
