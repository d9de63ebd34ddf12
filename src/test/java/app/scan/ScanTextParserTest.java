/*
 * Unit tests for ScanTextParser: what parseNameplate reads as brand (text), kW (normalizedTokens),
 * voltage (fuzzyTokens) and model candidates (tokens), how rankCandidates scores products and
 * hasClearLeader judges them, and the helpers withinEditDistance, ocrVariants and isVoltageRange.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScanTextParserTest {

    private static ParsedScanResult parse(String text) {
        return ScanTextParser.parseNameplate(text);
    }

    /**
     * Flattens a ranking of at most 5 into "id:score " pairs plus the leader flag, so an empty
     * ranking reads just "false".
     */
    private static String ranked(String plate, ArrayList<ProductItem> products, boolean strict) {
        StringBuilder b = new StringBuilder();
        List<ProductItem> out = ScanTextParser.rankCandidates(parse(plate), products, 5, strict);
        for (ProductItem p : out) b.append(p.productId).append(':').append(p.score).append(' ');
        return b.append(ScanTextParser.hasClearLeader(out)).toString();
    }

    @Test
    public void nameplateGivesBrandKwVoltageAndLabelledModel() {
        ParsedScanResult r = parse("Pedrollo\nTYPE PKM 60 S/N 12345\n0,37 kW 230V 50Hz");
        assertEquals("Pedrollo", r.text);
        // The comma in "0,37" is read as a decimal point.
        assertEquals("[0.37]", r.normalizedTokens.toString());
        assertEquals("[230V]", r.fuzzyTokens.toString());
        assertEquals(List.of("PKM 60"), r.tokens);
        assertTrue(r.uniqueTokens.contains("PKM60"));
        r = parse("KSB\nMOD. AB12X\nKW: 1,5\nV 380-415\n110V");
        assertEquals("KSB", r.text);
        assertEquals("[1.5]", r.normalizedTokens.toString());
        // "V 380-415" gives 400V, and the later bare 110V line does not appear.
        assertEquals("[400V]", r.fuzzyTokens.toString());
        assertEquals(List.of("AB12X"), r.tokens);
        // Lowercase text with a non-breaking space still reads the label.
        assertEquals(List.of("AB12X"), parse("model:\u00a0ab12x").tokens);
    }

    @Test
    public void horsepowerCountsOnlyWithoutKw() {
        // Without any kW value, HP is converted: 2 HP gives 1.5 and 0.5HP gives 0.37.
        assertEquals("[1.5]", parse("Wilo\nHP: 2\n380V").normalizedTokens.toString());
        assertEquals("[0.37]", parse("LEOGROUP.COM\nXKM60-1 0.5HP").normalizedTokens.toString());
        assertEquals("Leo", parse("LEOGROUP.COM").text);
        // With a kW value present, the 2 HP is ignored.
        assertEquals("[1.1]", parse("1,1 KW 2 HP").normalizedTokens.toString());
    }

    @Test
    public void candidatesChainWordsAndSkipCapacitorAndBrandOnlyLines() {
        ParsedScanResult r = parse("TYPE ABC 1O5 S/N 99\nQB60 X\nSE 1-3\nK 1250\nK 2021\nA 1 2 B\nCBB60 16UF 400V\nWILO");
        // The letter O in 1O5 becomes 0 in ABC 105 and a bare 105 comes last, while frequencies
        // keeps the scanned spelling; no candidate comes from the capacitor line or the WILO line.
        assertEquals(List.of("ABC 105", "K 1250", "SE 1-3", "QB60", "A12B", "105"), r.tokens);
        assertEquals("ABC1O5", r.frequencies.get("ABC105"));
        assertTrue(r.fuzzyTokens.isEmpty());
    }

    @Test
    public void rankingFindsClearLeaderOnlyWithKwAndVoltage() {
        ArrayList<ProductItem> products = new ArrayList<>(List.of(
                new ProductItem(3, "Grundfos CR3-10 1.1kW", 1, null),
                new ProductItem(4, "Pedrollo PKm60 Spare Impeller", 1, null),
                new ProductItem(1, "Pedrollo PKm60 0.37kW 230V Peripheral Pump", 1, null)));
        // With kW and voltage the listed pump scores 41 against the impeller's 26 and leads;
        // without them both score 26 and no leader is found.
        assertEquals("1:41 4:26 true", ranked("PEDROLLO\nTYPE PKM 60\n0,37 kW 230V", products, false));
        assertEquals("4:26 1:26 false", ranked("PEDROLLO\nTYPE PKM 60", products, false));
        // An unknown model is dropped unless strict mode accepts brand and kW alone.
        assertEquals("false", ranked("PEDROLLO\nTYPE XYZ 99\n0,37 kW", products, false));
        assertEquals("1:11 false", ranked("PEDROLLO\nTYPE XYZ 99\n0,37 kW", products, true));
    }

    @Test
    public void editDistanceVariantsAndRanges() {
        assertTrue(ScanTextParser.withinEditDistance(1, "CM12A", "GN12A"));
        // A letter O against a digit 0 falls within distance 1.
        assertTrue(ScanTextParser.withinEditDistance(1, "AO12", "A012"));
        assertFalse(ScanTextParser.withinEditDistance(0, "CG12A", "GG12A"));
        // Unlike the letter confusions above, changing 2 to 3 fails at distance 1.
        assertFalse(ScanTextParser.withinEditDistance(1, "AB12C", "AB13C"));
        assertFalse(ScanTextParser.withinEditDistance(1, "ABCDE1", "XYCDE1"));
        assertEquals(List.of("GU1", "CV1"), ScanTextParser.ocrVariants("cu1"));
        assertEquals(4, ScanTextParser.ocrVariants("CCCCC").size());
        assertTrue(ScanTextParser.ocrVariants("S05").isEmpty());
        for (String s : new String[]{"1-3", "25/40/2", "230-400", "123-456"}) assertTrue(s, ScanTextParser.isVoltageRange(s));
        for (String s : new String[]{"220-240", "380/415", "03/2021", "AB-1"}) assertFalse(s, ScanTextParser.isVoltageRange(s));
    }
}
