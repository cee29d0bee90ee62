/*
 * Stores the battery level from each broadcast it receives; getValue returns the latest stored
 * value.
 */
package ch.belvavio.pilot.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BatteryDataProvider : BroadcastReceiver() {

    /**
     * Stays 0 until the first broadcast arrives.
     */
    var mWearBatteryLevel = 0

    override fun onReceive(context: Context?, intent: Intent?) {

        // This stores -1 when the "level" extra is absent and 0 when the intent is null.
        mWearBatteryLevel = intent?.getIntExtra("level", -1) ?: 0
    }

    fun getValue(): Int {
        return mWearBatteryLevel
    }
}
