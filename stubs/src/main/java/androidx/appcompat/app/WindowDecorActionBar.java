// Stand-in for AppCompat's window-decor action bar: only its type is used (MainActivity's instanceof check).
package androidx.appcompat.app;

public abstract class WindowDecorActionBar extends ActionBar {
}
