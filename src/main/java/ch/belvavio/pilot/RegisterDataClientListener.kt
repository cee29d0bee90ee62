/*
 * Completion callback for registering a data client listener; it logs an info message under the
 * engine's TAG.
 */
package ch.belvavio.pilot

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class RegisterDataClientListener(
    private val engine: MyWatchFace.Engine
) : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        Log.i(engine.TAG, "added listener successfully")
    }
}
