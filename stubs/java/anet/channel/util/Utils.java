/*
 * Stand-in for the networking library bundled with the Umeng push SDK, which no registry serves: it
 * only holds the application context, set when the app first reaches the push stand-in
 * (com.umeng.message.PushAgent.getInstance).
 */
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;

    private Utils() {
    }
}
