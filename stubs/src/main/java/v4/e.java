// Stand-in for ML Kit's text recognizer factory: builds engines and picks their executor.
package v4;

import p4.d_2;

public final class e {

    public final Engines a = new Engines();
    public final d_2 b = new d_2();

    public static final class Engines {
        public a_2 b(w4.a_2 options) {
            return new a_2(options);
        }
    }
}
