package co.cytero.videoapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import co.cytero.common.utils.Prefs
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.powr.notifications.NotificationService

/**
 * B1: the app joins its push topics through Firebase messaging at start; a push that Firebase
 * messaging hands to the app's messaging service is shown only past the parental gate (signed in,
 * pushes allowed), and its tap opens the launcher with the push's link.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** A notification message as FCM delivers it: the notification payload and the link as data. */
    private fun push(id: String, title: String) = RemoteMessage(Bundle().apply {
        putString("google.message_id", id)
        putString("gcm.n.e", "1")
        putString("gcm.n.title", title)
        putString("gcm.n.body", "Watch it now")
        putString("contentType", "video")
        putString("channelId", "news")
        putString("videoId", "v-market")
    })

    @Test
    fun aPushShowsPastTheGateAndItsTapOpensTheLauncherWithItsLink() = AppRun.startMain { main ->
        // the start asked Firebase messaging to join the site's topics (queued: its servers are out of reach)
        val topics = FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        val queued = { topics.getString("topic_operation_queue", "").orEmpty() }
        assertTrue(queued(), AppRun.idleUntil { "S!demo_all" in queued() && "S!demo_android" in queued() })

        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        val service = Robolectric.setupService(NotificationService::class.java)

        // the parental gate is on: an anonymous user gets no pushes
        service.onMessageReceived(push("m1", "Not for guests"))
        assertEquals(0, notifications.allNotifications.size)

        // signed in and with pushes allowed (the stored choice of the settings' push switch)
        AppRun.signIn(main)
        Prefs.set(Prefs.Keys.NotificationsEnabled, true)
        service.onMessageReceived(push("m2", "Market Day"))
        val shown = notifications.allNotifications.single()
        assertEquals("Market Day", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Watch it now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val tap = shadowOf(shown.contentIntent)
        assertTrue(tap.isActivityIntent)
        assertEquals(PreSplashActivity::class.java.name, tap.savedIntent.component?.className)
        assertEquals("video", tap.savedIntent.getStringExtra("contentType"))
        assertEquals("news", tap.savedIntent.getStringExtra("channelId"))
        assertEquals("v-market", tap.savedIntent.getStringExtra("videoId"))
    }
}
