/*
 * Stand-in for the Wear support library's ProviderInfoRetriever, which no registry here serves. On
 * a watch it asks the host's provider info service; this machine has no such service and no
 * provider configured, so each asked complication id is answered with no provider, on the main
 * thread, unless the retriever was released first.
 */
package android.support.wearable.complications

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

class ProviderInfoRetriever(private val context: Context, private val executor: Executor) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var released = false

    abstract class OnProviderInfoReceivedCallback {
        abstract fun onProviderInfoReceived(watchFaceComplicationId: Int, info: ComplicationProviderInfo?)
    }

    fun init() {
        released = false
    }

    fun release() {
        released = true
    }

    fun retrieveProviderInfo(callback: OnProviderInfoReceivedCallback, watchFace: ComponentName, vararg ids: Int) {
        mainHandler.post {
            if (!released) {
                for (id in ids) callback.onProviderInfoReceived(id, null)
            }
        }
    }
}
