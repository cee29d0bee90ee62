/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification through
 * NotificationHelper, carrying the optional url from the data payload.
 */
package ch.belvavio.pilot.firebase

import android.util.Log

import ch.belvavio.pilot.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG:String = "ABC::"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")
        Log.d(TAG, "Message data payload:" + remoteMessage.data)
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        val url: String? = remoteMessage.getData().get("url")
        var notificationTitle: String = ""
        var notificationBody: String = ""

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // A missing title falls back to the app name and a missing body to an empty string;
            // without a notification payload both stay empty and a notification is still posted.
            notificationTitle = it.title?: getString(R.string.app_name)
            notificationBody = it.body ?:""
            Log.d(TAG, "Message Notification Body: " + it.body)
        }

        // show notification
        val urlValue= url ?: ""
        val notificationHelper = NotificationHelper(this)
        val notification = notificationHelper.getSyncNotification(notificationTitle, notificationBody, urlValue)
        // The fixed id 1 is nonzero, so push keeps it and each new message replaces the previous
        // notification.
        notificationHelper.push(1, notification)


    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is only logged here.
        Log.d(TAG, "New token received")
    }



}
