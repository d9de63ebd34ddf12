// Stand-in for ML Kit's logger: writes to the platform log under its name.
package s2;

import android.util.Log;

public final class rg {

    public final String name;

    public rg(String name) {
        this.name = name;
    }

    public void d(String message) {
        Log.d(name, message);
    }

    public void e(String message, Throwable error) {
        Log.e(name, message, error);
    }
}
