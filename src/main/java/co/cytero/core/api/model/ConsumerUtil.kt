package co.cytero.core.api.model

/**
 * Site-wide switches read from the consumer (site configuration).
 */
object ConsumerUtil {

    /** Didomi consent is used when the site has a Didomi token. */
    @JvmStatic
    fun isDidomiEnabled(consumer: Consumer): Boolean = !consumer.privacy?.token.isNullOrEmpty()

    /** Offline downloads are offered only when the site allows them in the app. */
    @JvmStatic
    fun isDownloadsEnabled(consumer: Consumer): Boolean = consumer.permissions?.downloadOnApp == true
}

/** Sharing links to content is on unless the site turns it off. */
fun Permissions.isContentSharingEnabled(): Boolean = !disableContentSharing
