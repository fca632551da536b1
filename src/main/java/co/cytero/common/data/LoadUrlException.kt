/*
 * Models the ways that fetching a playable URL can fail, and each failure carries the PlayableId
 * it concerns. Because the hierarchy is sealed, PrepareManager.Impl.setError can map every case to
 * a placeholder URL with a `when` that has no else branch.
 */
package co.cytero.common.data

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.PlayableId

sealed class LoadUrlException(
    override val message: String,
    val playableId: PlayableId
) : Exception(message) {
    class NetworkError(message: String, videoId: PlayableId) : LoadUrlException(message, videoId)
    class Unplayable(message: String, videoId: PlayableId) : LoadUrlException(message, videoId)
    class Geoblocked(message: String, videoId: PlayableId) : LoadUrlException(message, videoId)
    class PaymentOptionsNotProvided(message: String, videoId: PlayableId) :
        LoadUrlException(message, videoId)

    /**
     * A nested sealed group, so callers can match all payment cases at once, as setError does, or
     * tell a Rental apart from a Bundle.
     */
    sealed class PaymentRequired(message: String, videoId: PlayableId) :
        LoadUrlException(message, videoId) {
        class Rental(message: String, videoId: PlayableId) : PaymentRequired(message, videoId)
        /**
         * Besides the message, a Bundle failure carries an optional recommended bundle and the
         * lists of bundle and product IDs.
         */
        class Bundle(
            message: String,
            playableId: PlayableId,
            val recommendedBundleId: BundleId?,
            val bundleIds: List<BundleId>,
            val productIds: List<BundleId>
        ) : PaymentRequired(message, playableId)
    }

}
