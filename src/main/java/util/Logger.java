package util;

import android.util.Log;

/**
 * The log helper shared by every package. The two numbers after the message are the caller's level
 * and output flags; they are passed on in the tag so that related lines can be filtered together.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {}

    public static void log(String msg, int level, int flag) {
        Log.d(TAG + level + flag, msg);
    }

    public static void info(String msg, int level, int flag) {
        Log.i(TAG + level + flag, msg);
    }

    public static void debug(String msg, int level, int flag) {
        Log.d(TAG + level + flag, msg);
    }
}
