/*
 * Reads and writes String and Int values in the app's default SharedPreferences, creating the
 * preferences object from the given Context on every call. Writes use apply, so they run in the
 * background and report nothing, while clear uses commit and returns whether the write succeeded.
 * The getters that take a default deal with a type mismatch by deleting the stored key and
 * returning the default. A later read then finds no value and also returns the default.
 */
package ch.belvavio.pilot.utility

import android.content.Context
import android.preference.PreferenceManager

object PreferencesManager {

    private val TAG = PreferencesManager::class.java.javaClass.simpleName

    fun setValue(appContext: Context, key: String, value: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().putString(key, value).apply()
    }
    fun setValue(appContext: Context, key: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().putInt(key, value).apply()
    }

    /**
     * A missing key, or a null string, comes back as an empty string. There is no
     * ClassCastException guard here, unlike the overloads below.
     */
    fun getValue(appContext: Context, key: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        return prefs.getString(key, "") ?: ""
    }

    fun getValue(appContext: Context, key: String, defaultValue: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        //Prevent ClassCastException when the stored value has another type
        try {
            // A null from getString, which can only come from a stored null, turns into an empty
            // string and not into defaultValue.
            return prefs.getString(key, defaultValue) ?: ""
        } catch (e: ClassCastException) {
            PreferencesManager.remove(appContext, key)
            return defaultValue
        }
    }

    fun getValue(appContext: Context, key: String, defaultValue: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        //Prevent ClassCastException when the stored value has another type
        try {
            return prefs.getInt(key, defaultValue)
        } catch (e: ClassCastException) {
            PreferencesManager.remove(appContext, key)
            return defaultValue
        }
    }


    fun remove(appContext: Context, key: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().remove(key).apply()

    }

    /**
     * commit writes synchronously, so the caller knows whether removing every key succeeded.
     */
    fun clear(appContext: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.edit().clear().commit()
    }
}
