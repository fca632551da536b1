package tv.powr.notifications

/**
 * Subscribes this install to the app's push notification topics.
 */
interface NotificationTopicsSubscriber {

    fun subscribe()
}
