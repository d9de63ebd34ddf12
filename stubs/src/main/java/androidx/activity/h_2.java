// Stand-in for a string-building helper: appends two parts and returns the text.
package androidx.activity;

public final class h_2 {
    private h_2() {}

    public static String l(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }
}
