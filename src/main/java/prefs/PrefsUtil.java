package prefs;

import android.content.Context;

/**
 * Reads flags from the app's shared preferences.
 */
public final class PrefsUtil {
    private PrefsUtil() {}

    public static boolean getBoolean(String name, Context context, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
