// Stand-in for ML Kit's text recognizer options: carries the tesseract language.
package w4;

public final class a_2 {

    public static final a_2 c = new a_2("eng");

    public final String a;

    public a_2(String language) {
        this.a = language;
    }

    public String b() {
        return "TextRecognizer-" + a;
    }
}
