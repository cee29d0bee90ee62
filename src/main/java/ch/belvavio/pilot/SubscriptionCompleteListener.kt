/*
 * Logs whether a subscription task succeeded or failed, under the tag "Firebase"; one shared
 * object serves every caller.
 */
package ch.belvavio.pilot

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object SubscriptionCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {

        if (!task.isSuccessful) {
            Log.d("Firebase", "subscription failed")
        } else {
            Log.d("Firebase", "Subscription Successful")
        }
    }
}
