// Stand-in for AppCompat's window callback holder: the host and the action bar's menu callback.
package d;

public final class WindowCallback {
    public final Object a;
    public Object b;

    public WindowCallback(Object host) {
        this.a = host;
    }
}
