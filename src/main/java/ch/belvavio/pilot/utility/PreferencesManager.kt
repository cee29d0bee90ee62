package ch.belvavio.pilot.utility

import android.content.Context
import android.preference.PreferenceManager

/**
 * Every call uses the context's default shared preferences. Writes use apply(), which persists in
 * the background.
 */
object PreferencesManager {

    private val TAG = PreferencesManager::class.java.javaClass.simpleName

    fun setValue(appContext: Context, key: String, value: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().putString(key, value).apply()
    }
    fun setValue(appContext: Context, key: String, value_res: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().putInt(key, value_res).apply()
    }

    fun getValue(appContext: Context, KEY: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        // A missing key reads as an empty string.
        return prefs.getString(KEY, "") ?: ""
    }

    fun getValue(appContext: Context, KEY: String, defaultValue: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        //Prevent ClassCastException when the stored value has another type
        try {
            return prefs.getString(KEY, defaultValue) ?: ""
        } catch (e: ClassCastException) {
            // The wrongly typed entry is dropped, so the next read returns the default without
            // throwing.
            PreferencesManager.remove(appContext, KEY)
            return defaultValue
        }
    }

    fun getValue(appContext: Context, KEY: String, defaultValue: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        //Prevent ClassCastException when the stored value has another type
        try {
            return prefs.getInt(KEY, defaultValue)
        } catch (e: ClassCastException) {
            PreferencesManager.remove(appContext, KEY)
            return defaultValue
        }
    }


    fun remove(appContext: Context, key: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.edit().remove(key).apply()

    }

    fun clear(appContext: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        // commit() writes synchronously and returns whether the write succeeded.
        return prefs.edit().clear().commit()
    }
}
