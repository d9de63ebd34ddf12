// Stand-in for ML Kit's component registry: holds the one text recognizer factory.
package p4;

import v4.e;

public final class g_2 {

    private static final g_2 INSTANCE = new g_2();

    private e factory;

    public static g_2 c() {
        return INSTANCE;
    }

    public synchronized Object a(Class<?> type) {
        if (type != e.class) {
            throw new IllegalArgumentException("no component " + type.getName());
        }
        if (factory == null) {
            factory = new e();
        }
        return factory;
    }
}
