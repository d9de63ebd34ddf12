// Stand-in for AppCompat's ActionBar: the two calls the app makes on it.
package r2;

public abstract class b0 {
    /** Called when this action bar is replaced. */
    public abstract void h();

    /** Hides the title. */
    public abstract void m();
}
