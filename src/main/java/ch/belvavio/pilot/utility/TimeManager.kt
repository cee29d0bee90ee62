/*
 * Keeps a settable hour, minute and second plus a start mark in process-wide companion state. The
 * companion init sets the initial time of day. reset marks the start point that getElapsedTime
 * measures from. getCurrentTime returns the device clock in milliseconds.
 */
package ch.belvavio.pilot.utility

import java.util.Calendar

class TimeManager {
    companion object {
        private var timeWhenAppStarted: Long = 0
        private var mHour: Int = 0
        private var mMinute: Int = 0
        private var mSecond: Int = 0

        init {
            setTime(16, 23, 55)
        }

        fun getCurrentTime(): Long {
            val currentTime = Calendar.getInstance()
            currentTime.set(Calendar.HOUR_OF_DAY, mHour)
            currentTime.set(Calendar.MINUTE, mMinute)
            currentTime.set(Calendar.SECOND, mSecond)
            currentTime.set(Calendar.MILLISECOND, 0)

            // This builds a Calendar from the stored time plus the elapsed time, but the method
            // returns System.currentTimeMillis() instead.
            currentTime.add(Calendar.MILLISECOND, getElapsedTime())

            return System.currentTimeMillis()
        }

        fun reset() {
            timeWhenAppStarted = System.currentTimeMillis()
        }

        private fun getElapsedTime(): Int {
            // Until reset has been called, the start mark stays 0 and elapsed time counts as zero.
            return if (timeWhenAppStarted == 0L)
                0
            else
                (System.currentTimeMillis() - timeWhenAppStarted).toInt()
        }

        fun setTime(hour: Int, minute: Int = 0, second: Int = 0) {
            mHour = hour
            mMinute = minute
            mSecond = second
        }
    }
}
