/*
 * Prepares a VideoItem for playback on the IO scheduler. It first makes sure the item's series is
 * fetched when it is not already cached, then rejects items that need a login when user auth is
 * disabled, and then asks ContentSourceProvider for the video source. On success the item gets the
 * URL, DRM config and paid-access flag. On any failure it is stamped with a placeholder URL that
 * names the failure kind, and the LoadUrlException is then thrown so the Observable ends with an
 * error.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.ContentSource
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.videoapp.R
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

interface PrepareManager {
    fun prepare(videoItem: VideoItem): Observable<VideoItem>

    class Impl(
        private val dataRepository: IDataRepository,
        private val cacheRepository: ICacheRepository,
        private val contentSourceProvider: ContentSourceProvider,
        private val appSettings: ApplicationSettings,
        private val stringResources: StringResources,
    ) : PrepareManager {
        override fun prepare(videoItem: VideoItem): Observable<VideoItem> {
            // The steps are chained so that the series fetch finishes before the login check and
            // the URL lookup, and an exception thrown inside either flatMap reaches subscribers as
            // onError.
            return Observable.just(videoItem)
                .flatMap {
                    cacheSeriesIfNeeded(it).toObservable()
                }
                .flatMap {
                    tryThrowUnplayableOnRequiresLogin(it)
                    fillVideoUrl(it).toObservable()
                }
                .subscribeOn(Schedulers.io())
        }

        private fun tryThrowUnplayableOnRequiresLogin(videoItem: VideoItem) {
            val accessType = videoItem.accessType
            // The check fails only when an access type is present, it resolves to REQUIRES_LOGIN,
            // and user auth is off; a null access type always passes.
            if (accessType != null && AccessType.typeOf(accessType) == AccessType.REQUIRES_LOGIN && !appSettings.isUserAuthEnabled) {
                val unplayableResult = ContentSourceProvider.Result.Error(
                    LoadUrlException.Unplayable(
                        stringResources.getString(R.string.playback_failed_unplayble),
                        VideoId(videoItem.uid)
                    )
                )
                // The placeholder URL is set before throwing, so the same VideoItem still shows
                // the failure kind to any code that holds it.
                setError(videoItem, unplayableResult)
                throw unplayableResult.reason
            }
        }

        private fun fillVideoUrl(videoItem: VideoItem): Single<VideoItem> {
            // The old URL is cleared first, so a success whose source is not a Url leaves the item
            // with no URL at all instead of a stale one.
            videoItem.clearUrl()
            return contentSourceProvider.provideVideoSource(VideoId(videoItem.uid))
                .map { result ->
                    when (result) {
                        is ContentSourceProvider.Result.Success -> setUrl(videoItem, result)
                        is ContentSourceProvider.Result.Error -> {
                            setError(videoItem, result)
                            throw result.reason
                        }
                    }
                }
        }

        private fun setUrl(
            videoItem: VideoItem,
            result: ContentSourceProvider.Result.Success
        ): VideoItem {
            // Any non-Url content source is passed through unchanged, and the URL stays cleared.
            if (result.contentSource !is ContentSource.Url) return videoItem

            videoItem.setUrl(result.contentSource.url, result.contentSource.urlType)
            videoItem.drmConfig = result.contentSource.drmConfig
            videoItem.paidAccess = result.contentSource.paidAccess
            return videoItem
        }

        // Marks the item with a placeholder URL that UrlUtils.checkUrl maps back to the failure kind.
        private fun setError(
            videoItem: VideoItem,
            result: ContentSourceProvider.Result.Error
        ): VideoItem {
            val reason = result.reason
            // Network errors and missing payment options share the unplayable marker with
            // Unplayable, and both Rental and Bundle become the private marker.
            val correctUrl = when (reason) {
                is LoadUrlException.PaymentOptionsNotProvided,
                is LoadUrlException.Unplayable -> "video/unplayable"
                is LoadUrlException.NetworkError -> "video/unplayable"
                is LoadUrlException.Geoblocked -> "video/geoblocked"
                is LoadUrlException.PaymentRequired -> "video/private"
            }

            videoItem.setUrl(correctUrl)
            return videoItem
        }

        private fun cacheSeriesIfNeeded(videoItem: VideoItem): Single<VideoItem> {
            // An item with no series UID skips this step.
            val seriesUid = videoItem.seriesUid ?: return Single.just(videoItem)
            return if (cacheRepository.getItemByUid(seriesUid) != null) {
                Single.just(videoItem)
            } else {
                // The fetched series is discarded and the original item is passed on, so this step
                // only waits for the fetch, and a failed fetch fails the whole prepare chain.
                dataRepository.getSeries(seriesUid).map {
                    videoItem
                }
            }
        }
    }
}
