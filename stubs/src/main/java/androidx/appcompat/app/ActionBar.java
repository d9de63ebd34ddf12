// Stand-in for AppCompat's ActionBar: the calls the app makes on it.
package androidx.appcompat.app;

public abstract class ActionBar {
    /** Called when this action bar is replaced. */
    public abstract void onDestroy();

    public abstract void setDisplayShowTitleEnabled(boolean enabled);
}
