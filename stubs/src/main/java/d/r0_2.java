// Stand-in for AppCompat's window-decor action bar: only its type is used (MainActivity's instanceof check).
package d;

public abstract class r0_2 extends r2.b0 {
}
