/*
 * Completion callback for removing a data client listener; it logs an info message under the
 * engine's TAG.
 */
package ch.belvavio.pilot

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class UnregisterDataClientListener(
    private val engine: MyWatchFace.Engine
) : OnCompleteListener<Boolean> {
    override fun onComplete(it: Task<Boolean>) {
        Log.i(engine.TAG, "removed listener successfully")
    }
}
