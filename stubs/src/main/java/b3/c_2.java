// Stand-in for Material's BadgeState: the overriding and the current state.
package b3;

public final class c_2 {
    public final b_2 a = new b_2();
    public final b_2 b = new b_2();

    /** Whether a custom text replaces the number. */
    public boolean a() {
        return b.text != null;
    }
}
