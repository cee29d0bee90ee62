/*
 * Builds and posts the notifications for incoming messages on the new_watchface channel.
 * createChannels creates that channel on Android 8.0 and later if it is absent.
 * getSyncNotification builds a notification whose tap opens ActivityConfig with a url extra, and
 * push and cancel post and remove notifications by id.
 */
package ch.belvavio.pilot.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import ch.belvavio.pilot.config.ActivityConfig

import java.util.Random
import kotlin.math.abs

class NotificationHelper(private val appContext:Context) {

    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        const val notificationId = 854
    }

    fun createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            if (!isChannelExist("new_watchface")) {
                val androidChannel = NotificationChannel("new_watchface",
                    "new_watchface", NotificationManager.IMPORTANCE_DEFAULT)
                androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                notificationManager.createNotificationChannel(androidChannel)
            }
        }

    }

    fun getSyncNotification(title:String, msg: String, url:String) : Notification {
        val builder = NotificationCompat.Builder(appContext, "new_watchface")

        val notificationIntent = Intent(appContext, ActivityConfig::class.java)
        notificationIntent.putExtra("url", url)
        // addNextIntentWithParentStack puts any parents declared for ActivityConfig before it, so
        // Back leads through them.
        val pendingIntent = TaskStackBuilder.create(appContext)?.run {
            addNextIntentWithParentStack(notificationIntent)
            // The request code is always the constant 854, so every notification shares one
            // PendingIntent and FLAG_UPDATE_CURRENT replaces its url extra; tapping an older
            // notification opens the newest url.
            getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        Log.i("NotificationHelper", "title: $title" )
        Log.i("NotificationHelper", "msg: $msg" )
        Log.i("NotificationHelper", "url: $url" )

        builder
            .setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_HIGH)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        return builder.build()
    }

    fun push(id: Int, notification: Notification) {
        var notificationId = id
        // An id of 0 is replaced by a random one from 0 to 999, so such notifications usually stay
        // separate, though two can collide and replace each other.
        if (notificationId == 0)
        {
            val random = Random()
            notificationId = abs(random.nextInt(1000))
        }

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notification)
    }

    fun cancel(notificationId:Int)
    {
        notificationManager.cancel(notificationId)
    }

    private fun isChannelExist(channelId: String) : Boolean {
        try {
            val channel = notificationManager.getNotificationChannel(channelId)
            return when (channel) {
                null -> false
                else -> true
            }
        }
        catch (e: Exception) {
            return false
        }

    }


}
