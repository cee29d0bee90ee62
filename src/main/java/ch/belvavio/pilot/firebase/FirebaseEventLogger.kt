/*
 * Reports each watch-face setting change to Firebase Analytics in three ways: an event named after
 * the setting, a shared event named by generic_name, and a user property holding the latest value.
 * Every public log method takes the same path through sendLogEvent and then logGeneric. They
 * differ only in the event and property names, which here hold the same strings. The instance
 * wraps one FirebaseAnalytics object, and the companion hands the constructor reference to
 * SingletonHolder.
 */
package ch.belvavio.pilot.firebase

import android.os.Bundle

import ch.belvavio.pilot.utility.SingletonHolder

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventLogger(private val analytics: FirebaseAnalytics) {
    companion object: SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)

    private val generic_name = "pilot_watchface"
    private val event_color = "color"
    private val event_screen_time = "screen_time"
    private val event_time_format = "time_format"
    private val event_date_format = "date_format"
    private val event_animation = "animation"
    private val event_ambient = "ambient"

    private val property_color = "color"
    private val property_screen_time = "screen_time"
    private val property_time_format = "time_format"
    private val property_date_format = "date_format"
    private val property_animation = "animation"
    private val property_ambient = "ambient"

    fun logColor(value: String) {
        sendLogEvent(event_color, value)
        // The user property keeps only the last value: logColor("red") then logColor("blue")
        // leaves color at blue, while both events stay recorded.
        analytics.setUserProperty(property_color, value)
    }

    fun logScreenTime(value: String) {
        sendLogEvent(event_screen_time, value)
        analytics.setUserProperty(property_screen_time, value)
    }

    fun logTimeFormat(value: String) {
        sendLogEvent(event_time_format, value)
        analytics.setUserProperty(property_time_format, value)
    }

    fun logDateFormat(value: String) {
        sendLogEvent(event_date_format, value)
        analytics.setUserProperty(property_date_format, value)
    }

    fun logAnimation(value: String) {
        sendLogEvent(event_animation, value)
        analytics.setUserProperty(property_animation, value)
    }

    fun logAmbientMode(value: String) {
        sendLogEvent(event_ambient, value)
        analytics.setUserProperty(property_ambient, value)
    }

    private fun sendLogEvent(event_name: String, value: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event_name)
        params.putString(FirebaseAnalytics.Param.VALUE, value)
        params.putString(FirebaseAnalytics.Param.LEVEL, value)
        // Example: logColor("red") sends the event color with item_name color, value red, level
        // red and color red.
        params.putString(event_name, value) // the property want to log
        analytics.logEvent(event_name, params)
        // Each call therefore records two events.
        logGeneric(event_name, value)
    }

    private fun logGeneric(event_name: String, value: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event_name)
        params.putString(FirebaseAnalytics.Param.VALUE, value)

        params.putString(FirebaseAnalytics.Param.LEVEL, value)
        params.putString(event_name, value) // the property want to log

        // This is the same bundle under one shared name, so changes to all settings can be counted
        // together while ITEM_NAME still tells them apart.
        analytics.logEvent(generic_name, params)
    }


}
