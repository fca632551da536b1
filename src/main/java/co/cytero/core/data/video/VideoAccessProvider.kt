/*
 * Asks a ContentSourceProvider for a playable's source and reduces the answer to one of three
 * access states. Video ids and EPG channel ids go to the matching provider method. Any other
 * playable type gets Error at once, without a provider call.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.data.entity.VideoId

import io.reactivex.Single

interface VideoAccessProvider {

    fun hasAssess(playableId: PlayableId): Single<VideoAccess>

    class Impl(private val contentSourceProvider: ContentSourceProvider) : VideoAccessProvider {

        override fun hasAssess(playableId: PlayableId): Single<VideoAccess> = when (playableId) {
            is VideoId -> hasAssess(
                contentSourceProvider.provideVideoSource(playableId)
            )
            is EpgChannelId -> hasAssess(
                contentSourceProvider.provideEpgSource(playableId)
            )
            else -> Single.just<VideoAccess>(VideoAccess.Error)
        }

        private fun hasAssess(
            provideVideoSource: Single<ContentSourceProvider.Result>
        ): Single<VideoAccess> {
            // Only Error results are inspected. A PaymentRequired reason gives PaymentRequired,
            // any other reason gives Error, and every other result counts as Available. A failing
            // upstream Single is not mapped; it reaches the subscriber as an error.
            return provideVideoSource.map { result ->
                if (result is ContentSourceProvider.Result.Error) {
                    if (result.reason is LoadUrlException.PaymentRequired) {
                        VideoAccess.PaymentRequired
                    } else {
                        VideoAccess.Error
                    }
                } else {
                    VideoAccess.Available
                }
            }
        }
    }

    sealed class VideoAccess {

        object PaymentRequired : VideoAccess()

        object Available : VideoAccess()

        object Error : VideoAccess()
    }
}
