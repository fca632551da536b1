/*
 * Receives Firebase Cloud Messaging pushes and shows them as system notifications unless the
 * parental-gate checks block them. Every incoming intent and every message passes isShowPush. An
 * allowed message with a notification payload gets a channel whose importance follows the message
 * priority. It then gets a notification that opens PreSplashActivity with the message data as
 * extras, plus a picture loaded through Glide when one can be fetched. On a token change, the
 * stored topic flags are cleared so FirebaseTopicsSubscriber subscribes again.
 */
package tv.powr.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import co.cytero.common.utils.Prefs
import co.cytero.extenstions.Component
import co.cytero.extenstions.immutablePendingIntent
import co.cytero.videoapp.PreSplashActivity
import co.cytero.videoapp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class NotificationService : FirebaseMessagingService() {

    /**
     * Created only on first use, when a message carries an image URL; LazyThreadSafetyMode.NONE
     * adds no locking around that creation.
     */
    private val requestManager: RequestManager by lazy(LazyThreadSafetyMode.NONE) { Glide.with(this) }
    private val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    private val isParentalGateEnabled: () -> Boolean = parentalGateEnabledCheck()
    private val isUserAuth: () -> Boolean = userAuthCheck()
    private val isUserAllowedNotification: () -> Boolean = userAllowedNotificationCheck()

    override fun onCreate() {
        super.onCreate()

        createNotificationChannel(
            id = getString(R.string.push_notification_channel_id),
            importance = NotificationManager.IMPORTANCE_DEFAULT
        )
    }

    /**
     * When pushes are blocked, the base class never runs, so it neither dispatches to
     * onMessageReceived nor does any handling of its own.
     */
    override fun handleIntent(intent: Intent?) {
        if (isShowPush()) {
            super.handleIntent(intent)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages, which have no notification payload, are not shown.
        if (message.notification != null && isShowPush()) {
            sendNotification(message)
        }
    }

    /**
     * Pushes always show while the parental gate is off; with the gate on, the user must be
     * authenticated and must have allowed notifications.
     */
    private fun isShowPush() = !isParentalGateEnabled() || (isUserAuth() && isUserAllowedNotification())

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val channelId = getString(R.string.push_notification_channel_id)
        createNotificationChannel(
            channelId,
            importance = remoteMessage.notification?.notificationPriority?.let(::priorityToImportance)
                ?: NotificationManager.IMPORTANCE_DEFAULT
        )
        showNotification(channelId = channelId, remoteMessage = remoteMessage)
    }

    /**
     * Maps NotificationCompat priorities to channel importance: 2 or 1 give HIGH, -2 or lower give
     * MIN, -1 gives LOW, and 0 gives DEFAULT. A message without a priority skips this mapping and
     * uses DEFAULT.
     */
    private fun priorityToImportance(priority: Int): Int = when {
        priority >= NotificationCompat.PRIORITY_HIGH -> NotificationManager.IMPORTANCE_HIGH
        priority <= NotificationCompat.PRIORITY_MIN -> NotificationManager.IMPORTANCE_MIN
        priority == NotificationCompat.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
        else -> NotificationManager.IMPORTANCE_DEFAULT
    }

    private fun createNotificationChannel(
        id: String,
        importance: Int
    ) {
        // Notification channels exist only from Android O, so on older versions nothing is created
        // here.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    /*id = */id,
                    /*name = */getString(R.string.push_notification_channel_name),
                    /*importance = */importance
                ).apply {
                    setShowBadge(false)
                }
            )
        }
    }

    private fun showNotification(channelId: String, remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification ?: return

        val notificationIntent = Intent(this, PreSplashActivity::class.java)
        // Every data key and value is copied into the launch intent so PreSplashActivity can read
        // the payload.
        remoteMessage.data.keys.forEach {
            notificationIntent.putExtra(it, remoteMessage.data[it])
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A fresh request code for each notification keeps the pending intents apart.
        // PendingIntent matching ignores extras, so a reused code could bring back an earlier
        // intent's data.
        val pendingIntent = immutablePendingIntent(
            component = Component.ACTIVITY,
            context = this,
            requestCode = intentRequestCode.incrementAndGet(),
            intent = notificationIntent
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.pw_notification)
            .setColor(ContextCompat.getColor(this, R.color.accent1))


        // The Glide download blocks this thread for at most TIMEOUT_TO_LOAD_IMAGE ms. A failure or
        // timeout gives null, and the notification is then shown without a picture.
        notification.imageUrl?.let { imageUrl ->
            runCatching { requestManager.asBitmap().load(imageUrl).submit().get(TIMEOUT_TO_LOAD_IMAGE, TimeUnit.MILLISECONDS) }
                .getOrNull()
                ?.let { bitmap ->
                    val largePictureStyle = NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(NULL_BITMAP)

                    if (SDK_INT >= Build.VERSION_CODES.S) {
                        largePictureStyle.showBigPictureWhenCollapsed(true)
                    }

                    builder
                        .setLargeIcon(bitmap)
                        .setStyle(largePictureStyle)
                }
        }

        // The id is the hash of the message id, so a repeated message id replaces its own
        // notification, and all messages without an id share id 0.
        notificationManager.notify(remoteMessage.messageId?.hashCode() ?: 0, builder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // With these flags removed, FirebaseTopicsSubscriber no longer skips these topics and
        // calls Firebase for them on its next round.
        Prefs.remove(Prefs.Keys.NotificationTopicAll)
        Prefs.remove(Prefs.Keys.NotificationTopicAndroid)
        Prefs.remove(Prefs.Keys.NotificationTopicTest)
    }

    companion object {
        /**
         * A typed null picks the Bitmap overload of bigLargeIcon, which hides the large icon while
         * the notification is expanded.
         */
        private val NULL_BITMAP: Bitmap? = null
        private const val TIMEOUT_TO_LOAD_IMAGE = 5_000L
        /**
         * Shared by all service instances in the process and seeded from elapsedRealtime truncated
         * to Int.
         */
        private val intentRequestCode = AtomicInteger(SystemClock.elapsedRealtime().toInt())
    }
}
