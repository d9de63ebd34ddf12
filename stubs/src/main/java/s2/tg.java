// Stand-in for ML Kit's logger factory.
package s2;

public final class tg {

    public static rg a(String name) {
        return new rg(name);
    }
}
