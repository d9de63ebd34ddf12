// Stand-in for AndroidX WebKit's WebViewFeature: the features that the k1.a_2 stand-in provides.
package r2;

public final class m6 {
    private m6() {}

    public static boolean a(String feature) {
        return "WEB_MESSAGE_LISTENER".equals(feature) || "DOCUMENT_START_SCRIPT".equals(feature);
    }
}
