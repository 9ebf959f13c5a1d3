package log;

import android.util.Log;

import debug.DebugFlag;

/**
 * Tagged debug lines, written only while DebugFlag.enabled is set.
 */
public final class DebugLog {
    private DebugLog() {}

    public static void log(String tag, String msg) {
        if (DebugFlag.enabled) {
            Log.d(tag, msg);
        }
    }
}
