/*
 * Static wrappers over android.util.Log: log and debug write at debug level, and error and
 * logError write at error level, using the fixed TAG when none is given. String.valueOf turns a
 * null message into the text null rather than failing.
 */
package logging.core;

import android.util.Log;

/** The app's one logger: every class logs through it. */
public class AppLogger {

    private static final String TAG = "iCrushiFlush";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, String where) {
        Log.d(tag, where + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, String where) {
        Log.e(tag, where + ": " + msg);
    }
}
