/*
 * Stand-in for the fir.im crash report SDK, which no registry serves: it only notes in the log that
 * it was started; crashes go to the platform's own handler.
 */
package im.fir.sdk;

import android.content.Context;
import android.util.Log;

public class FIR {
    private FIR() {
    }

    public static void init(Context context) {
        Log.d("FIR", "crash reports: log only");
    }
}
