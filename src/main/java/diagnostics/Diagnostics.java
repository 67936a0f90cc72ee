/*
 * Reports a problem as a warning in the log.
 */
package diagnostics;

import android.util.Log;

public final class Diagnostics {
    public static void report(String message) {
        Log.w("Diagnostics", message);
    }
}
