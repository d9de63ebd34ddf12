// Stand-in for AndroidX Core's WindowInsetsControllerCompat.Impl: light system bars.
package r2;

public abstract class d6 {
    /** Light (dark-icon) status bars. */
    public abstract void c(boolean light);

    /** Light (dark-icon) navigation bars. */
    public abstract void b(boolean light);
}
