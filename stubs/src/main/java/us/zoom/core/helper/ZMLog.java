/*
 * Stand-in for the host program's logger, which is outside code that can't be had here. It writes
 * through android.util.Log, formatting the message only when arguments are given.
 */
package us.zoom.core.helper;

import android.util.Log;

public class ZMLog {
    private static String text(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, text(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, text(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, text(msg, args));
    }
}
