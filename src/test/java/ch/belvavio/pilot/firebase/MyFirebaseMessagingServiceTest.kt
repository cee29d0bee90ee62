/*
 * Checks that a push handled by MyFirebaseMessagingService posts notification 1 on the
 * "new_watchface" channel with the pushed title and text. It also checks that tapping the
 * notification opens ActivityConfig, which then starts the market details page for the package
 * given under "url". A second test checks that NotificationHelper.push, given id 0, picks its own
 * id below 1000 that differs from another active one.
 */
package ch.belvavio.pilot.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle

import ch.belvavio.pilot.config.ActivityConfig

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)

    @Test
    fun pushMessageNotifiesAndOpensTheStorePage() {
        NotificationHelper(app).createChannels()
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New dial")
            putString("gcm.n.body", "Have a look")
            // "url" holds a package name, not a link.
            putString("url", "ch.belvavio.other")
        })
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)

        val notification = shadowOf(notificationManager).getNotification(1)
        assertEquals("new_watchface", notification.channelId)
        assertEquals("New dial", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Have a look", notification.extras.getString(Notification.EXTRA_TEXT))

        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ActivityConfig::class.java.name, tap.component!!.className)
        val config = Robolectric.buildActivity(ActivityConfig::class.java, tap).setup().get()
        val store = shadowOf(config).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=ch.belvavio.other", store.dataString)
    }

    @Test
    fun pushWithIdZeroTakesAnIdBelowAThousand() {
        val helper = NotificationHelper(app)
        helper.createChannels()
        helper.push(0, helper.getSyncNotification("title", "text", ""))
        helper.push(5, helper.getSyncNotification("title", "text", ""))

        val ids = notificationManager.activeNotifications.map { it.id }
        // Two active notifications mean the id chosen for 0 differed from 5; a duplicate id would
        // have replaced the first notification.
        assertEquals(2, ids.size)
        assertTrue(5 in ids)
        assertTrue(ids.all { it in 0 until 1000 })
    }
}
