/*
 * Turns OCR text read from a pump or motor nameplate into a ParsedScanResult, then scores a
 * product catalogue against that result. parseNameplate finds the brand display name, kW ratings
 * and voltage classes, and flags for motor and control box. It then collects weighted model
 * candidates through extractCandidates, addCandidate and recordAlias, which share a weight map, a
 * first-seen order list and the result's alias maps. rankCandidates reads all of these fields,
 * writes each accepted product's score, and keeps the best entries up to a limit.
 */
package app.scan;

import sorting.ScoreComparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class ScanTextParser {

    /**
     * findBrandPrefix and parseNameplate check entries in array order, so each two-word entry must
     * stay ahead of any one-word entry that is its prefix, or the shorter name would win.
     * findBrandPrefix reads exactly the first 40 entries.
     */
    public static final String[] BRAND_NAMES = {
            "FRANKLIN ELECTRIC", "PM TECHNOLOGY", "KGX KABLETEK", "QUICK LEAP", "JOHN TECH",
            "ITALTECNICA", "WATERMAX", "AQUADUTY", "BOREQUIP", "ROTORFLO", "ASHIRVAD", "AMANDLA", "COVERCO", "ROVATTI",
            "VANSAN", "DIFFUL", "COELBO", "MEUDY", "OMEGA", "ORBIT", "TESK", "VEGA", "WILO", "MONO", "DAB", "LEO",
            "FPS", "SVM", "BORELINE", "MULTIFLO", "PENTAX", "MEDANA", "GRUNDFOS", "PEDROLLO", "KSB", "LOWARA", "EBARA",
            "CALPEDA", "SPERONI", "FRANKLIN"
    };

    /**
     * A single token that is a number plus a unit, such as "2.2KW" or "50HZ", which
     * isNonModelToken treats as a rating rather than a model.
     */
    public static final Pattern P_SPEC = Pattern.compile("^\\d+([.,]\\d+)?(V|VAC|VDC|V~|HZ|KW|HP|PS|A|AMP|AMPS|RPM|R/MIN|RMIN|MIN|MIN-1|M|MM|CM|L|LT|L/MIN|LMIN|LPM|L/H|LH|M3/H|M3H|M³/H|BAR|PSI|KG|KPA|MPA|C|°C|UF|MF|μF|ΜF|%|W|PH|KVA|DB|DBA)$");
    /**
     * A hydraulic or electrical label with an attached value, such as "QMAX=3.5M3/H", where the
     * trailing class takes in the M, 3, slash and H.
     */
    public static final Pattern P_MODEL = Pattern.compile("^(Q|H|P|P1|P2|I|IN|U|N)(MAX|MIN|N)?[:=]?[\\d.,\\-/~]+[A-Z/³0-9]*$");
    public static final Pattern P_IP = Pattern.compile("^IP\\d{2}[A-Z]?$");
    /**
     * Matches a bare 19xx or 20xx year, a month/year such as "03/2021", or a full date.
     * letterPrefixed uses it so that a prefix letter followed by a year is not chained.
     */
    public static final Pattern P_DATE = Pattern.compile("^(19|20)\\d{2}$|^\\d{1,2}[/.\\-]\\d{2,4}$|^\\d{1,2}[/.\\-]\\d{1,2}[/.\\-]\\d{2,4}$");
    public static final Pattern P_STD = Pattern.compile("^(IEC|EN|ISO|SANS|VDE|CEI|IEC/EN|EN/IEC)\\d.*$");
    /**
     * Group 2 is everything after a model or type label and an optional separator. In "TYPE: AB12
     * S/N 5" it is "AB12 S/N 5", and parseNameplate trims that at the next field label.
     */
    public static final Pattern typeLabelPattern = Pattern.compile("^\\s*(TYPE|TYP|TIPO|MODELLO|MODELE|MODEL|MOD|MOD\\.|PUMP TYPE|PUMP MODEL|MOTOR TYPE|ART\\. ?NO|ART|ART\\.|P/N|PN|CODE|ITEM)\\s*[.:#=\\-]?\\s*(.+)$");
    /**
     * The word boundary rejects a unit that runs on into letters, so "2.2KWH" gives no kW value.
     */
    public static final Pattern kwWithBoundaryPattern = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*KW\\b");
    public static final Pattern kwPattern = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*KW");
    public static final Pattern horsepowerUnitPattern = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(HP|PS)\\b");
    /**
     * Reads an "HP: 3" style label followed by its value. The lookahead drops values that are
     * followed by V, KW, A or HZ, so "HP 230V" is not read as horsepower.
     */
    public static final Pattern horsepowerPattern = Pattern.compile("(?:^|[^A-Z\\d.,])HP\\s*[:=]?\\s*(\\d+(?:[.,]\\d+)?)(?![\\d.,]*\\s*(?:V|KW|A|HZ)\\b)");
    /**
     * Group 2 holds the upper end of a range, so "U=380/415" gives 380 and 415. The preceding
     * non-letter stops matches inside words such as "DEV 230".
     */
    public static final Pattern voltagePattern = Pattern.compile("(?:^|[^A-Z])(?:U|V|VOLT|VOLTAGE)\\s*[:=~]?\\s*(\\d{3})(?:\\s*[-/]\\s*(\\d{3}))?");
    /**
     * Captures only the first number of "220-240V", since one end is enough to pick a voltage
     * class.
     */
    public static final Pattern voltageTripletPattern = Pattern.compile("(\\d{3})\\s*(?:-\\s*\\d{3}\\s*)?V");
    /**
     * Lookups against this set are case-sensitive, so callers must pass upper-case words, as
     * parseNameplate does.
     */
    public static final LinkedHashSet<String> stopWords = new LinkedHashSet<>(Arrays.asList("MADE", "IN", "CHINA", "ITALY",
            "SOUTH", "AFRICA", "PUMP", "PUMPS", "MOTOR", "SERIAL", "NO", "S/N", "SN", "DATE", "TYPE", "MODEL", "CE",
            "TUV", "WEEE", "CL", "INS", "CLASS", "DUTY", "CONT", "S1", "CAP", "CAPACITOR", "THERMALLY", "PROTECTED",
            "WARNING", "QMAX", "HMAX", "QMIN", "HMIN", "TMAX", "COS", "COS\u03a6", "COS\u03c6", "WEIGHT", "NET",
            "GROSS", "SPA", "S.P.A.", "LTD", "PTY", "CC", "GMBH", "SE", "CO", "INC", "WWW", "COM", "HTTP", "SIZE", "VL",
            "INNOVATION", "EUROPE", "STANDARD", "CONTINUOUS", "THERMALLY", "INSUL", "AMB", "TEMP", "LIQ", "MFG", "MFD",
            "YEAR", "WEEK", "WK", "PROD", "BATCH", "LOT", "ANNO", "BJ", "AC", "DC", "VOLT", "VOLTS", "VOLTAGE", "PSI",
            "KPA", "MPA", "PN", "DN", "S2", "S3"));
    /**
     * A one-to-three-digit code with up to two trailing letters, such as "40A". It is used for the
     * second word of a short-prefix model.
     */
    public static final Pattern shortModelPattern = Pattern.compile("^\\d{1,3}[A-Z]{0,2}$");
    public static final LinkedHashSet<String> unitWords = new LinkedHashSet<>(Arrays.asList("M3/H", "M\u00b3/H", "M3H",
            "L/MIN", "L/H", "LPM", "KW", "HP", "PS", "V", "VAC", "HZ", "A", "AMP", "RPM", "R/MIN", "BAR", "MAX", "MIN",
            "M", "MM", "KG", "PH", "PHASE", "IP", "CL", "MAX.", "MIN.", "1~", "3~", "~", "MIN-1", "MIN1", "MIN\u2019",
            "MIN'", "R/MIN", "UF", "\u00b5F", "\u03bcF", "IPX4", "IPX5", "X4", "X5", "IN"));
    /**
     * A whole token such as "220-240V" or "380/415VAC", which is always treated as noise.
     */
    public static final Pattern voltageRangePattern = Pattern.compile("^\\d{3}[-/]\\d{3}V?(AC)?$");
    /**
     * Dash or slash groups such as "4-60" or "100/12/3". isVoltageRange decides which of these can
     * form part of a model.
     */
    public static final Pattern numericRangePattern = Pattern.compile("^\\d{1,3}[-/]\\d{1,4}(?:[-/]\\d{1,4})?$");
    /**
     * find() looks for a 19xx or 20xx year bounded by the string ends or a dash or slash, so
     * "12/2019" is caught.
     */
    public static final Pattern yearPattern = Pattern.compile("(?:^|[-/])(?:19|20)\\d{2}(?:$|[-/])");
    /**
     * Brand words that may still act as a model prefix before a number range.
     */
    public static final LinkedHashSet<String> knownBrandCodes = new LinkedHashSet<>(Arrays.asList("SVM"));
    public static final Pattern fourFiveDigitPattern = Pattern.compile("^\\d{4,5}$");
    public static final Pattern mkCodePattern = Pattern.compile("^MK(\\d|I{1,3}|IV)$");
    /**
     * isVoltageRange looks up the lower end of a three-digit range in this list.
     */
    public static final int[] standardVoltages = {110, 115, 120, 180, 190, 200, 208, 220, 230, 240, 346, 380, 400, 415, 440, 460, 480,
            500, 525, 550, 575, 600, 660};
    /**
     * Each entry pairs two characters that OCR mixes up. withinEditDistance charges half a
     * substitution for them, and ocrVariants swaps them.
     */
    public static final String[] ocrConfusablePairs = {"CG", "O0", "OD", "S5", "B8", "I1", "L1", "Z2", "G6", "UV", "MN", "QO"};

    /**
     * Registers a candidate under its trimmed text. "AB-12" and "AB 12" are therefore separate
     * keys even though both normalize to "AB12". Text with fewer than three letters or digits is
     * dropped.
     */
    public static void addCandidate(String text, int p, HashMap<String, Integer> weightMap, ArrayList<String> list, ParsedScanResult result) {
        String strTrim = text.trim();
        String normalized = alphanumericUpper(strTrim);

        String brand = findBrandPrefix(strTrim);
        boolean shouldAdd = normalized.length() >= 3;

        // Rejects text that is a brand name alone. "BRAND 4" still passes because its normalized
        // form is longer than the brand's.
        if (brand != null && normalized.equals(alphanumericUpper(brand))) {
            shouldAdd = false;
        }
        if (shouldAdd) {
            // The first sighting appends to the order list. Later sightings can only raise the
            // stored weight, so the list holds each key once, in first-seen order.
            Integer currentWeight = weightMap.get(strTrim);
            if (currentWeight == null) {
                weightMap.put(strTrim, p);
                list.add(strTrim);
            } else if (p > currentWeight) {
                weightMap.put(strTrim, p);
            }
            // Only weight 4 or 5 counts as a unique token. Those come from text under a type or
            // model label, and rankCandidates adds a bonus for them.
            if (p >= 4) {
                result.uniqueTokens.add(normalized);
            }
        }
    }

    /**
     * Splits one line into words and emits candidates at these weights: 5 for a whole labelled
     * value, 4 or 3 for chained prefix words, 3 or 2 for single mixed words. The higher weight of
     * each pair applies when fromStrongLabel is true. Lone all-letter words of 4 to 6 letters go
     * to result.keywords.
     */
    public static void extractCandidates(String text, HashMap<String, Integer> weightMap, ArrayList<String> list, boolean fromStrongLabel, ParsedScanResult result) {
        String[] parts = text.trim().split("\\s+");
        ArrayList<String> words = new ArrayList<>();

        for (String w : parts) {
            // Strips leading quotes, brackets, tilde, asterisk and hash, and trailing ones that
            // also include comma, semicolon, colon and dot. For example "(AB12)," becomes "AB12".
            String clean = w.replaceAll("^[\"'(\\[~*#]+|[\"')\\],;:.~*#]+$", "");
            if (!clean.isEmpty()) words.add(clean);
        }

        for (int i = 0; i < words.size(); i++) {
            String curr = words.get(i);
            String next = (i + 1 < words.size()) ? words.get(i + 1) : null;

            // "SE" before a range, or a single B, D, E or K before a four- or five-digit non-year
            // number or a range (as in "K 12345"), is kept as a prefix even though it would
            // otherwise be skipped as noise.
            boolean sePrefixed = curr.equals("SE") && next != null && isVoltageRange(next);
            boolean letterPrefixed = curr.length() == 1 && "BDEK".indexOf(curr.charAt(0)) >= 0 &&
                    next != null && (fourFiveDigitPattern.matcher(next).matches() && !P_DATE.matcher(next).matches() || isVoltageRange(next));

            // Noise tokens are skipped before any chaining, so a stop word or unit never starts a
            // chained model.
            if (isNonModelToken(curr) && !sePrefixed && !letterPrefixed) continue;

            // Applies the O-to-0 and I-to-1 repair before the letter and digit tests, so "AB1O"
            // counts as mixed and chains as "AB10".
            String normCurr = fixOcrDigits(curr);
            String normUpperCurr = alphanumericUpper(normCurr);

            boolean hasMixed = containsLetter(normUpperCurr) && containsDigit(normUpperCurr);

            // Two- or three-word models: a letter prefix followed by a code
            if (next != null) {
                String normNext = fixOcrDigits(next);
                String normUpperNext = alphanumericUpper(normNext);

                // A chain needs a first word of at most 8 letters only. The loop index is not
                // advanced after chaining, so the next word is still judged as a single word.
                boolean isPrefix = isAllLetters(normUpperCurr) && normUpperCurr.length() <= 8;

                // letter prefix followed by a token starting with a digit
                boolean pChar = !isNonModelToken(normNext) && isPrefix;
                char cChar = normUpperNext.isEmpty() ? 'x' : normUpperNext.charAt(0);

                // Example: "XR 25" chains because "25" begins with a digit. "MOTOR 25" does not,
                // because MOTOR is a stop word.
                boolean prefixWithNumber = pChar && Character.isDigit(cChar) && !stopWords.contains(normCurr) && findBrandPrefix(normCurr) == null;

                // letter prefix followed by a dash/slash number group
                boolean prefixWithRange = isPrefix && normUpperCurr.length() >= 2 && (sePrefixed || !stopWords.contains(normCurr)) &&
                        (findBrandPrefix(normCurr) == null || knownBrandCodes.contains(normCurr)) && isVoltageRange(next);

                // short letter prefix followed by a short numeric code with letters
                boolean prefixWithShortCode = isPrefix && normUpperCurr.length() >= 2 && normUpperCurr.length() <= 4 && !stopWords.contains(normCurr) && findBrandPrefix(normCurr) == null
                        && !unitWords.contains(normCurr) && shortModelPattern.matcher(alphanumericUpper(normNext)).matches() && containsLetter(alphanumericUpper(normNext));

                // The letterPrefixed case joins B, D, E or K directly to its number, even though
                // those single letters never pass the two-letter minimum used by the other prefix
                // forms.
                if (prefixWithNumber || prefixWithRange || letterPrefixed || prefixWithShortCode) {
                    String chained = normCurr + " " + normNext;
                    String rawChained = curr + " " + next;

                    // Takes a third word only when it is one letter, or up to four letters that
                    // are not a unit or stop word. For example "XR 25 B" becomes one candidate.
                    if (i + 2 < words.size()) {
                        String third = words.get(i + 2).toUpperCase(Locale.ROOT);
                        if ((third.length() == 1 && Character.isLetter(third.charAt(0))) || (third.length() <= 4 && isAllLetters(third) && !unitWords.contains(third) && !stopWords.contains(third))) {
                            chained = chained + " " + third;
                            rawChained = rawChained + " " + third;
                        }
                    }
                    // A chained candidate also records the raw unrepaired words as an alias, so
                    // rankCandidates can match either form.
                    addCandidate(chained, fromStrongLabel ? 4 : 3, weightMap, list, result);
                    recordAlias(chained, rawChained, result);
                }
            }

            // Single-word candidates
            if (!sePrefixed && !letterPrefixed) {
                // Collected only outside labelled values. rankCandidates uses these plain words as
                // a last resort when no model token scored.
                if (!fromStrongLabel && isAllLetters(normUpperCurr) && normUpperCurr.length() >= 4 && normUpperCurr.length() <= 6 &&
                        !stopWords.contains(normUpperCurr) && findBrandPrefix(normUpperCurr) == null) {
                    result.keywords.add(normUpperCurr);
                }

                // Mixed words of 3 to 24 characters become candidates. Under a label, a
                // digits-only word such as "12345" is still kept, but at weight 2.
                if (hasMixed && normUpperCurr.length() >= 3 && normUpperCurr.length() <= 24) {
                    addCandidate(normCurr, fromStrongLabel ? 3 : 2, weightMap, list, result);
                    recordAlias(normCurr, curr, result);
                } else if (fromStrongLabel && normUpperCurr.length() >= 3 && containsDigit(normUpperCurr)) {
                    addCandidate(normCurr, 2, weightMap, list, result);
                }
            }
        }

        // The whole labelled value gets the top weight, 5, provided it has at least four
        // alphanumerics and both letters and digits.
        if (fromStrongLabel) {
            String full = fixOcrDigits(text.trim());
            if (alphanumericUpper(full).length() >= 4 && containsDigit(full) && containsLetter(full)) {
                addCandidate(full, 5, weightMap, list, result);
                recordAlias(full, text.trim(), result);
            }
        }
    }

    /**
     * Maps a brand list entry to its display form. rankCandidates compares this form in upper case
     * against product names.
     */
    public static String brandDisplayName(String brand) {
        switch (brand) {
            case "KGX KABLETEK":
                return "KGX Kabletek";
            case "AQUADUTY":
                return "AquaDuty";
            case "FRANKLIN":
                return "Franklin Electric";
            case "PM TECHNOLOGY":
                return "PM Technology";
            case "DAB":
            case "FPS":
            case "KSB":
            case "SVM":
                // acronyms keep their capitals
                return brand;
        }
        // Title-case generic: WILO -> Wilo
        StringBuilder b = new StringBuilder();
        // The title-casing loop calls charAt(0) on each word, so the brand must not contain
        // doubled or leading spaces. The entries in BRAND_NAMES use single spaces only.
        for (String w : brand.split(" ")) {
            if (b.length() > 0) b.append(' ');
            b.append(w.charAt(0));
            b.append(w.substring(1).toLowerCase(Locale.ROOT));
        }
        return b.toString();

    }

    /**
     * Returns the first list entry that equals the text or begins it followed by a space, or null.
     * The comparison is case-sensitive, so a lower-case "wilo 4" gives null.
     */
    public static String findBrandPrefix(String text) {
        for (int i = 0; i < 40; i++) {
            String b = BRAND_NAMES[i];
            if (text.startsWith(b + " ") || text.equals(b)) return b;
        }
        return null;
    }

    public static String lettersFromDigitLookalikes(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int x = 0; x < s.length(); x++) {
            char c = s.charAt(x);
            switch (c) {
                case '0':
                    c = 'O';
                    break;
                case '1':
                case 'L':
                    c = 'I';
                    break;
                case 'Q':
                    c = 'O';
                    break;
                case 'D':
                    c = 'O';
                    break;
                case '2':
                    c = 'Z';
                    break;
                case '8':
                    c = 'B';
                    break;
                case '6':
                    c = 'G';
                    break;
                case '5':
                    c = 'S';
                    break;
                default:
                    break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Reads index 0 and 1 as first and second place. The top score must be at least 20 and lead by
     * at least 8: 30 over 22 passes, 30 over 23 fails. A lone entry needs only the 20.
     */
    public static boolean hasClearLeader(List<ProductItem> ranked) {
        if (ranked.isEmpty()) return false;
        ProductItem top = ranked.get(0);
        if (top.score < 20) return false;
        if (ranked.size() == 1) return true;
        ProductItem second = ranked.get(1);
        return top.score >= second.score + 8;
    }

    /**
     * Keeps only ASCII A to Z and 0 to 9 after upper-casing, so "ab-12/c" becomes "AB12C".
     * Non-ASCII letters such as Greek mu are dropped.
     */
    public static String alphanumericUpper(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toUpperCase(s.charAt(i));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) b.append(c);
        }
        return b.toString();
    }

    /**
     * Treats capital O as zero, so withinEditDistance sees "1O" and "10" as the same digits.
     */
    public static String digitsOnly(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (Character.isDigit(c)) {
                b.append(c);
            } else if (c == 'O') {        // OCR: 1O -> 10
                b.append('0');
            }
        }
        return b.toString();
    }

    public static String fixOcrDigits(String s) {
        char[] arr = s.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            boolean nearDigit = (i > 0 && Character.isDigit(arr[i - 1])) || (i + 1 < arr.length && Character.isDigit(arr[i + 1]));
            if (!nearDigit) continue;
            if (arr[i] == 'O') arr[i] = '0';
            else if (arr[i] == 'I' || arr[i] == '|') arr[i] = '1';
        }
        return new String(arr);
    }

    public static boolean containsDigit(String s) {
        for (int i = 0; i < s.length(); i++) if (Character.isDigit(s.charAt(i))) return true;
        return false;
    }

    public static boolean containsLetter(String s) {
        for (int i = 0; i < s.length(); i++) if (Character.isLetter(s.charAt(i))) return true;
        return false;
    }

    /**
     * True for anything that reads as a rating, label value, protection class, date, standard or
     * web address, such as "IP55", "2.2KW" or "H:21.5M". Words shorter than two characters are
     * always noise.
     */
    public static boolean isNonModelToken(String w) {
        String U = w.toUpperCase(Locale.ROOT);

        if (U.length() < 2 || stopWords.contains(U) || unitWords.contains(U) || voltageRangePattern.matcher(U).matches())
            return true;

        // Strip bracket/comma attached to value:  H:21.5M(64NOM) -> H:21.5M64NOM
        String S = U.replaceAll("[()\\[\\],;]", "");

        // The pattern checks run on the text without brackets, commas or semicolons, while the set
        // lookups above use the unstripped text.
        if (P_SPEC.matcher(S).matches() || P_MODEL.matcher(S).matches() ||
                P_IP.matcher(S).matches() || P_DATE.matcher(S).matches() || // IEC/ISO/SANS standards -> noise
                P_STD.matcher(S).matches()) return true;

        if (S.startsWith("WWW.") || S.contains("@") || S.startsWith("HTTP")) return true;
        return false;
    }

    public static boolean isAllLetters(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) if (!Character.isLetter(s.charAt(i))) return false;
        return true;
    }

    /**
     * Holds the class lock for the whole call, so two ranking calls never interleave their writes
     * to product.score. Per product, each token scores through the first tier it hits: exact or
     * alias match, folded stem, keyword prefix, then a one- or two-edit fuzzy match. Brand, kW,
     * voltage and type bonuses are then added. The limit must not be negative, or subList throws.
     */
    public static synchronized ArrayList<ProductItem> rankCandidates(ParsedScanResult parsed, ArrayList<ProductItem> products, int limit, boolean strictTitleOnly) {

        // first 12 distinct normalized candidate tokens
        ArrayList<String> models = new ArrayList<>();
        // parsed.tokens is already in rank order, so the 12 tokens kept are the strongest distinct
        // ones of three or more characters.
        for (Object t : parsed.tokens) {
            String tokenUpper = alphanumericUpper((String) t);
            if (tokenUpper.length() >= 3 && !models.contains(tokenUpper)) models.add(tokenUpper);
            if (models.size() == 12) break;
        }
        // normPrint is the brand display name in upper case. It stays null when no brand was read,
        // which switches off the brand bonus and penalty.
        final String normPrint = parsed.text == null ? null : parsed.text.toUpperCase(Locale.ROOT);
        ArrayList<ProductItem> result = new ArrayList<>();
        for (ProductItem product : products) {
            int score = 0;
            int mkBonus = 0, maxLen = 0;
            boolean prefixMatched = false;

            for (String token : models) {
                // MK codes count only as an exact word and only alongside other model evidence
                if (mkCodePattern.matcher(token).matches()) {
                    if (product.wordSet.contains(token)) {
                        // The bonus is held back and added only when some other token has scored.
                        mkBonus += token.length() * 3;
                    }
                    continue;
                }
                // Tokens of up to three characters need a whole-word match, so "12A" does not hit
                // inside "112AB". Longer tokens may match as a substring of the normalized name.
                boolean direct = (token.length() <= 3) ? product.wordSet.contains(token) : product.normalizedName.contains(token);
                if (!direct) {
                    String alias = parsed.frequencies.get(token);
                    if (alias != null)
                        direct = (alias.length() <= 3) ? product.wordSet.contains(alias) : product.normalizedName.contains(alias);
                }
                if (direct) {
                    // Example: "AB123" from a label scores 5×3+5 = 20. A digits-only "12345" not
                    // from a label scores 15/2 = 7 with integer division.
                    int add = token.length() * 3;
                    if (parsed.uniqueTokens.contains(token)) add += token.length();
                    if (!containsLetter(token)) add /= 2;
                    score += add;
                    maxLen = Math.max(maxLen, token.length());
                    continue;
                }
                // The folded match catches OCR letter and digit swaps that survived fixOcrDigits.
                if (token.length() >= 4 && containsLetter(token) && containsDigit(token)
                        && product.stemSet.contains(lettersFromDigitLookalikes(token))) {
                    score += token.length() * 2;
                    maxLen = Math.max(maxLen, token.length());
                    continue;
                }
                // A short mixed token that begins a longer product keyword, such as "AB12" against
                // "AB12C", sets prefixMatched. That suppresses the combo bonus but enables the
                // strict-mode acceptance.
                boolean dense = token.length() >= 3 && token.length() <= 6 && containsLetter(token) && containsDigit(token);
                if (dense) {
                    boolean isPrefix = false;
                    for (String c : product.keywords) {
                        if (c.length() > token.length() && c.startsWith(token)) {
                            isPrefix = true;
                            break;
                        }
                    }
                    if (isPrefix) {
                        score += token.length() * 2;
                        maxLen = Math.max(maxLen, token.length());
                        prefixMatched = true;
                        continue;
                    }
                }
                // Tokens of nine characters or more allow two edits, shorter ones one. The length
                // gap is checked first so that hopeless keywords skip the distance routine.
                if (token.length() >= 5 && containsLetter(token) && containsDigit(token)) {
                    int maxDelta = token.length() >= 9 ? 2 : 1;
                    for (String c : product.keywords) {
                        if (Math.abs(c.length() - token.length()) <= maxDelta && withinEditDistance(maxDelta, token, c)) {
                            score += token.length() * 2;
                            maxLen = Math.max(maxLen, token.length());
                            break;
                        }
                    }
                }
            }
            // Plain keywords are tried only when no model token hit. The first hit scores twice
            // its length and stops the search.
            if (score == 0) {
                for (String key : parsed.keywords) {
                    if (product.stemSet.contains(lettersFromDigitLookalikes(key))) {
                        score += key.length() * 2;
                        maxLen = Math.max(maxLen, key.length());
                        break;
                    }
                }
            }
            if (score > 0) score += mkBonus;

            // A product whose name equals or starts with the brand gains 6. A product under a
            // known brand with a different name loses 2.
            boolean tNorm = normPrint != null && product.compactName != null;
            boolean wide = tNorm && (product.compactName.equals(normPrint) || product.upperName.startsWith(normPrint));
            int total = score;
            if (wide) total += 6;
            else if (tNorm) total -= 2;

            boolean h = false;
            // Each kW value in parsed.normalizedTokens is looked up in product.codes, and one hit
            // adds 5.
            for (String code : parsed.normalizedTokens) {
                if (product.codes.contains(code)) {
                    h = true;
                    break;
                }
            }
            if (h) total += 5;
            boolean texts = false;
            // A voltage class such as "230V" found in the product name adds 2.
            for (String text : parsed.fuzzyTokens) {
                if (product.upperName.contains(text)) {
                    texts = true;
                    break;
                }
            }
            if (texts) total += 2;

            // The 8-point bonus needs model evidence that was not just a prefix, together with
            // brand, kW and voltage agreement.
            if (score > 0 && !prefixMatched && wide && h && texts) total += 8;
            if (parsed.active && product.upperName.contains("MOTOR")) total += 1;
            if (parsed.ready && product.upperName.contains("CONTROL BOX")) total += 3;


            // Accept a product only if real model signal dominates background
            boolean validByHits = score > 0 && maxLen >= 3 || (strictTitleOnly || models.isEmpty()) && wide && h;
            boolean validByStrength = strictTitleOnly && (h && (wide || texts) || wide && prefixMatched);

            // Example: "AB123" matched directly scores 15 with maxLen 5. A brand mismatch takes it
            // to 13, which is still at least 8, so the product is accepted with score 13.
            if ((validByHits && total >= 8) || (validByStrength && total >= 7) || (strictTitleOnly && prefixMatched && maxLen >= 3)) {
                product.score = total;
                result.add(product);
            }
        }

        Collections.sort(result, new ScoreComparator(1));
        // The truncation copies the first limit entries into a new list, so the result does not
        // share storage with the sorted list. A limit of zero returns an empty list.
        if (result.size() > limit) return new ArrayList<>(result.subList(0, limit));
        return result;
    }

    /**
     * Two-row Levenshtein distance in which a confusable pair costs 0.5. The strings must also
     * have the same digitsOnly sequence. "AB12C" against "AB12G" passes (0.5, digits 12 and 12).
     * "AB13C" fails on digits even though the distance is 1. "AB10C" against "AB1OC" passes
     * because O reads as 0.
     */
    public static boolean withinEditDistance(int k, String a, String b) {
        int n = a.length(), m = b.length();
        double[] prev = new double[m + 1];
        double[] curr = new double[m + 1];
        for (int j = 0; j <= m; j++) prev[j] = j;
        for (int i = 1; i <= n; i++) {
            curr[0] = i;
            double best = curr[0];
            for (int j = 1; j <= m; j++) {
                char x = a.charAt(i - 1), y = b.charAt(j - 1);
                double sub;
                if (x == y) {
                    sub = 0;
                } else {
                    boolean confusable = false;
                    for (String pair : ocrConfusablePairs) {
                        if ((pair.charAt(0) == x && pair.charAt(1) == y) || (pair.charAt(0) == y && pair.charAt(1) == x)) {
                            confusable = true;
                            break;
                        }
                    }
                    sub = confusable ? 0.5 : 1.0;
                }
                curr[j] = Math.min(Math.min(prev[j] + 1, curr[j - 1] + 1), prev[j - 1] + sub);
                if (curr[j] < best) best = curr[j];
            }
            // Costs never decrease down the rows, so once a whole row exceeds k the final distance
            // must exceed it too.
            if (best > k) return false;
            double[] t = prev;
            prev = curr;
            curr = t;
        }
        if (prev[m] > k) return false;
        return digitsOnly(a).equals(digitsOnly(b));
    }

    /**
     * Comma becomes a dot and whole numbers lose their decimals: "3.0" gives "3", "2,2" gives
     * "2.2", "0.50" gives "0.5". Text that does not parse is returned with only the comma
     * replaced.
     */
    public static String normalizeNumber(String s) {
        s = s.replace(',', '.');
        try {
            double d = Double.parseDouble(s);
            if (d == Math.rint(d)) return String.valueOf((long) d);
            return String.valueOf(d);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /**
     * Returns up to four distinct upper-case variants, each with one character swapped for its
     * confusable partner. Example: "MC1" gives "NC1" and "MG1". No variant is made for the 1,
     * because its partners are letters.
     */
    public static ArrayList<String> ocrVariants(String code) {
        ArrayList<String> out = new ArrayList<>();
        String n = code.toUpperCase(Locale.ROOT);
        for (int i = 0; i < n.length() && out.size() < 4; i++) {
            for (String pair : ocrConfusablePairs) {
                char other = 0;
                if (pair.charAt(0) == n.charAt(i)) other = pair.charAt(1);
                else if (pair.charAt(1) == n.charAt(i)) other = pair.charAt(0);
                if (other == 0) continue;
                // Only swaps within the same kind count, letter for letter or digit for digit. The
                // letter-to-digit pairs are therefore never used here.
                if (Character.isDigit(other) != Character.isDigit(n.charAt(i))) continue;
                String v = n.substring(0, i) + other + n.substring(i + 1);
                if (!out.contains(v)) out.add(v);
                if (out.size() >= 4) break;
            }
        }
        return out;
    }

    /**
     * Works on an upper-case copy with non-breaking spaces turned into spaces. The steps are:
     * brand, kW values (or horsepower converted to kW), voltage classes, motor and control-box
     * flags, then three candidate passes whose weighted, ordered list becomes result.tokens.
     */
    public static ParsedScanResult parseNameplate(String rawText) {
        ParsedScanResult result = new ParsedScanResult();
        String up = rawText.toUpperCase(Locale.ROOT).replace('\u00a0', ' ');
        // A brand must stand as a whole word with no letter on either side. Digits may touch it,
        // so "BRAND2" still counts.
        for (String b : BRAND_NAMES) {
            Pattern p = Pattern.compile("(^|[^A-Z])" + Pattern.quote(b) + "([^A-Z]|$)");
            if (p.matcher(up).find()) {
                result.text = brandDisplayName(b);
                break;
            }
        }
        // As a fallback, the text is flattened to letters and digits only and searched for joined
        // brand spellings, such as a brand run together with a following word.
        if (result.text == null) {
            String flat = alphanumericUpper(up);
            String[][] aliases = {{"LEOGROUP", "LEO"}, {"DABPUMPS", "DAB"}, {"WILOCOM", "WILO"}, {"WILOSE", "WILO"}, {"FRANKLINELECTRIC", "FRANKLIN ELECTRIC"}, {"FRANKLINWATER", "FRANKLIN ELECTRIC"}, {"MONOPUMPS", "MONO"}, {"ITALTECNICA", "ITALTECNICA"}, {"COELBO", "COELBO"}, {"VANSANPUMP", "VANSAN"}, {"MEUDYPUMP", "MEUDY"},};
            for (String[] alias : aliases) {
                if (flat.contains(alias[0])) {
                    result.text = brandDisplayName(alias[1]);
                    break;
                }
            }
        }

        // Every "number KW" with a word boundary is recorded, such as "2.2KW" giving "2.2".
        java.util.regex.Matcher kwAttached = kwWithBoundaryPattern.matcher(up);
        while (kwAttached.find()) result.normalizedTokens.add(normalizeNumber(kwAttached.group(1)));
        for (String line : up.split("\\r?\\n")) {
            // A line that already has a number before KW is skipped. This stops "1.5 KW 2 HP" from
            // also yielding a labelled value of 2.
            if (Pattern.compile("\\d\\s*KW").matcher(line).find()) continue;
            java.util.regex.Matcher kwLabeled = Pattern.compile("(?:^|[^A-Z])KW\\s*[:=]?\\s*(\\d+(?:[.,]\\d+)?)(?![\\d.,]*\\s*(?:V|HP|PS|A|HZ|M)\\b)").matcher(line);
            while (kwLabeled.find()) result.normalizedTokens.add(normalizeNumber(kwLabeled.group(1)));
        }
        // Horsepower is read only when no kW value was found. Each value between 0 and 400 is
        // converted and snapped to the nearest listed size: 3 HP gives 2.237 kW, which becomes
        // "2.2", and 1 HP gives 0.7457, which becomes "0.75".
        if (result.normalizedTokens.isEmpty()) {
            for (java.util.regex.Pattern hp : new java.util.regex.Pattern[]{horsepowerUnitPattern, horsepowerPattern}) {
                java.util.regex.Matcher hpm = hp.matcher(up);
                while (hpm.find()) {
                    try {
                        double hpVal = Double.parseDouble(hpm.group(1).replace(',', '.'));
                        if (hpVal > 0 && hpVal < 400) {
                            double kw = hpVal * 0.7457;
                            // A tie between two sizes keeps the smaller one, because the
                            // comparison is strict. Any value past the end of the list snaps to
                            // 110.
                            double[] kwSizes = {0.18, 0.25, 0.37, 0.55, 0.75, 1.1, 1.5, 2.2, 3, 4, 5.5, 7.5, 9.2, 11, 15, 18.5, 22, 30, 37, 45, 55, 75, 90, 110};
                            double best = kwSizes[0];
                            for (double s : kwSizes) if (Math.abs(s - kw) < Math.abs(best - kw)) best = s;
                            result.normalizedTokens.add(normalizeNumber(String.valueOf(best)));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        for (String line : up.split("\\r?\\n")) {
            // Lines with VL or microfarad units are skipped, so capacitor ratings add no voltage
            // class. The text is uppercased, so µF and μF arrive as \u039CF (capital mu).
            if (line.contains("VL") || line.contains("UF") || line.contains("\u039CF")) continue;
            // Both patterns run on each line, so one voltage may be reported twice. The set or
            // list of classes receives the same string either way.
            for (java.util.regex.Pattern vp : new java.util.regex.Pattern[]{voltageTripletPattern, voltagePattern}) {
                java.util.regex.Matcher vm = vp.matcher(line);
                while (vm.find()) {
                    int seen = Integer.parseInt(vm.group(1));
                    if (vp == voltagePattern && vm.group(2) != null)
                        seen = Math.max(seen, Integer.parseInt(vm.group(2)));
                    // Only three bands map to classes: 180 to 250, 370 to 440 and 500 to 560. A
                    // reading such as 110 adds nothing.
                    if (seen >= 180 && seen <= 250) result.fuzzyTokens.add("230V");
                    else if (seen >= 370 && seen <= 440) result.fuzzyTokens.add("400V");
                    else if (seen >= 500 && seen <= 560) result.fuzzyTokens.add("525V");
                }
            }
        }
        result.active = up.contains("MOTOR");
        result.ready = up.contains("CONTROL BOX") || up.contains("CONTROLBOX");

        // Weights are shared across all three passes, so a labelled word later seen on a plain
        // line keeps its higher label weight.
        HashMap<String, Integer> weightMap = new HashMap<>();
        ArrayList<String> orderList = new ArrayList<>();
        String[] lines = up.split("\\r?\\n");
        for (String line : lines) {
            java.util.regex.Matcher lm = typeLabelPattern.matcher(line);
            if (lm.matches()) {
                // The labelled value is cut at the first following field label that has whitespace
                // before it and a colon, dot or space after it. For example "AB12 S/N 5" is cut to
                // "AB12".
                String v = lm.group(2).trim().split("\\s+(S/N|SN|SERIAL|NO\\.|Q|H|QMAX|HMAX|KW|HP|V|HZ)[:.\\s]")[0].trim();
                extractCandidates(v, weightMap, orderList, true, result);
            }
        }
        // Lines that carry a capacitor rating, such as "16 UF", are left out of the plain pass so
        // that the capacitance is not taken as a model.
        for (String line : lines) if (!line.matches(".*\\d\\s*(UF|\u039CF|MF|MFD)\\b.*"))
            extractCandidates(line, weightMap, orderList, false, result);
        // OCR sometimes splits a short model into single characters or digit pairs
        for (String line : lines) {
            String[] lw = line.trim().split("\\s+");
            // The line qualifies only if it has 3 to 6 words, each a single character or two
            // digits. "K 12 B" is joined to "K12B" and kept if it is mixed and not noise.
            if (lw.length >= 3 && lw.length <= 6) {
                boolean allShortTokens = true;
                for (String w : lw) {
                    if (w.length() > 2 || (w.length() == 2 && !w.matches("\\d\\d"))) {
                        allShortTokens = false;
                        break;
                    }
                }
                if (!allShortTokens || line.matches(".*\\d\\s*(UF|\u039CF|MF|MFD)\\b.*")) continue;
                String joined = alphanumericUpper(fixOcrDigits(line));
                if (joined.length() >= 3 && joined.length() <= 8 && containsLetter(joined) && containsDigit(joined) && !isNonModelToken(joined))
                    addCandidate(joined, 2, weightMap, orderList, result);
            }
        }
        // The first-seen order list is reordered using the final weights before being copied into
        // result.tokens.
        orderList.sort(new RankComparator(weightMap));
        for (String c : orderList) if (!result.tokens.contains(c)) result.tokens.add(c);
        return result;
    }

    /**
     * Maps the OCR-repaired normalized form to the raw normalized form. For example "AB10" maps to
     * "AB1O", which rankCandidates tries when the repaired form misses. Nothing is stored when the
     * two are equal or the raw form is under three characters, and later calls overwrite earlier
     * ones.
     */
    public static void recordAlias(String displayed, String real, ParsedScanResult parsed) {
        String disp = alphanumericUpper(displayed);
        String rd = alphanumericUpper(real);
        if (disp.equals(rd) || rd.length() < 3) return;
        parsed.frequencies.put(disp, rd);
        parsed.positions.put(displayed.trim(), real.trim());
    }

    // True for dash/slash number groups without a year; a standard voltage followed by
    // a slightly higher one (e.g. 220-240) is rejected.
    public static boolean isVoltageRange(String s) {
        // Worked values: "220-240" gives false, since 240 is no more than 220×1.3 = 286. "380-600"
        // gives true, since 600 is over 494. "230-230" gives true. "4-60" gives true, because its
        // parts are not both three digits. "12/2019" gives false, because of the year.
        if (!numericRangePattern.matcher(s).matches() || yearPattern.matcher(s).find()) return false;
        String[] parts = s.split("[-/]");
        if (parts.length != 2 || parts[0].length() != 3 || parts[1].length() != 3) return true;

        int lo = Integer.parseInt(parts[0]), hi = Integer.parseInt(parts[1]);
        for (int v : standardVoltages) {
            if (v == lo) return hi <= lo || hi > lo * 1.3;
        }
        return true;
    }

}
