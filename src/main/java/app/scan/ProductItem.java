/*
 * Represents one product and computes, once in the constructor, the forms that matching code
 * compares against: an upper-cased name, the ScanTextParser.alphanumericUpper form, codes found by
 * ScanTextParser.kwPattern after normalizeNumber, a prefix from findBrandPrefix, per-word sets,
 * and keywords with their lettersFromDigitLookalikes forms. Every field except score is fixed
 * after construction.
 */
package app.scan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;

public final class ProductItem {
    public final int productId;
    public final String name;
    public final double price;
    public final String imageUrl;
    public final String upperName;
    public final String normalizedName;
    public final String compactName;
    public final String[] keywords;
    public final boolean isSpare;
    public final LinkedHashSet codes = new LinkedHashSet();
    public final HashSet wordSet = new HashSet();
    public final HashSet stemSet = new HashSet();
    /**
     * The only mutable field; nothing in this class sets it.
     */
    public int score;

    public ProductItem(int productId, String name, double price, String imageUrl) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        upperName = name.toUpperCase(Locale.ROOT);
        normalizedName = ScanTextParser.alphanumericUpper(name);
        Matcher codeMatcher = ScanTextParser.kwPattern.matcher(upperName);
        while (codeMatcher.find()) {
            codes.add(ScanTextParser.normalizeNumber(codeMatcher.group(1)));
        }
        compactName = ScanTextParser.findBrandPrefix(upperName);
        String[] words = upperName.split("\\s+");
        ArrayList keywordList = new ArrayList();
        for (String word : words) {
            String normalizedWord = ScanTextParser.alphanumericUpper(word);
            wordSet.add(normalizedWord);
            // Keywords are normalized words of at least four characters that both containsDigit
            // and containsLetter accept.
            if (normalizedWord.length() >= 4
                    && ScanTextParser.containsDigit(normalizedWord)
                    && ScanTextParser.containsLetter(normalizedWord)) {
                keywordList.add(normalizedWord);
            }
        }
        keywords = (String[]) keywordList.toArray(new String[0]);
        for (String keyword : keywords) {
            stemSet.add(ScanTextParser.lettersFromDigitLookalikes(keyword));
        }
        // Tests whole entries of wordSet, so it holds only when a word's normalized form is
        // exactly SPARE or SPARES.
        isSpare = wordSet.contains("SPARE") || wordSet.contains("SPARES");
    }
}
