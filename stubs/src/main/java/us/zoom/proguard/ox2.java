/*
 * Stand-in for the host program's string helper, which is outside code that can't be had here:
 * j tells a null or empty string, p masks a value for a log line.
 */
package us.zoom.proguard;

public class ox2 {
    public static boolean j(String s) {
        return s == null || s.isEmpty();
    }

    public static String p(String s) {
        if (j(s)) {
            return String.valueOf(s);
        }
        return s.charAt(0) + "***(" + s.length() + ")";
    }
}
