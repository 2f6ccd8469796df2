/*
 * Reads and writes boolean flags in the app's default shared preferences. apply updates the
 * in-memory value at once and writes it to disk in the background.
 */
package coloring.book.engine.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsHelper {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
