/*
 * Wraps one dim-screen wake lock from PowerManager, reached through getInstance. Both setWatch and
 * keepScreenOn release the lock before acquiring it again. Acquisitions therefore do not pile up,
 * and a single releaseWakeLock call ends the hold.
 */
package ch.belvavio.pilot.utility

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(private val powerManager: PowerManager) {
    private val TAG = WakeLockManager::class.java.simpleName

    private val wakeLock: PowerManager.WakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "manager: WatchFaceWakelockTag")

    fun setWatch(sec: Int) {
        releaseWakeLock()
        // An argument of -1 maps to a 10 ms timeout, and any other value counts as seconds. For
        // example, 5 gives 5000 ms, after which the system releases the lock itself.
        wakeLock.acquire((if (sec == -1) 10 else sec * 1000).toLong())
    }

    fun keepScreenOn() {
        releaseWakeLock()
        // With no timeout, the lock stays held until releaseWakeLock is called.
        wakeLock.acquire()
    }

    fun releaseWakeLock() {
        // The isHeld check is needed because releasing a lock that is not held throws an
        // exception.
        if (wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }

    companion object {
        private var wakeLockManager: WakeLockManager? = null


        /**
         * The powerManager argument is used only on the first call; later calls return the
         * existing instance.
         */
        fun getInstance(powerManager: PowerManager): WakeLockManager {
            // Lazy creation without synchronization
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager(powerManager)
            }

            return wakeLockManager!!
        }
    }
}
