/*
 * Resolves the video named by the "VIDEO_ITEM_UID" argument, looking in the cache first and
 * falling back to the data repository. It then swaps in series or movie data as needed before
 * passing the result to the view. When the screen becomes visible, it resolves the item again to
 * send a screen analytics event. Every subscription is registered through disposeOnDetached.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.Single

import javax.inject.Inject

class VideoInfoPresenter(private val view: IVideoInfoView,
                         private val arguments: Bundle?) : BasePresenter<IRouter>(), IVideoInfoPresenter {
    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    @Inject
    lateinit var schedulers: SchedulersSet

    init {
        // Injection fills the four lateinit fields. It must happen here in init, before
        // onViewCreated or onVisibilityChanged reach the repositories.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        view.showProgress()

        val videoItem = getVideoItem()

        // An episode with a series uid is replaced by its series item, taken from the cache when
        // present. A movie without movieData is fetched again. Anything else passes through
        // unchanged. For an episode the view therefore shows the series' details.
        disposeOnDetached(videoItem.flatMap {
            val seriesUid = it.seriesUid
            if (it.isEpisode && seriesUid != null) {
                val cachedSeries = mCacheRepository.getItemByUid(seriesUid)

                if (cachedSeries != null) {
                    Single.just(cachedSeries)
                } else {
                    mDataRepository.getSeries(seriesUid)
                }
            } else if (it.isMovie && it.movieData == null) {
                mDataRepository.getMovie(it.uid)
            } else {
                Single.just(it)
            }
        }.observeOn(schedulers.main)
            .subscribe({ showInfo(it, it.movieData) }, {
                DPLog.e(it)
                view.hideProgress()
            }))
    }

    private fun getVideoItem(): Single<VideoItem> {
        // A missing uid throws at once, before any Single is built, so the error never reaches the
        // subscriber's error handler.
        val videoItemUid = arguments?.getString("VIDEO_ITEM_UID") ?:
                throw RuntimeException("Wrong video uid")

        // The cache is checked on every call, so each visibility change can hit the data
        // repository when nothing is cached.
        val cachedVideoItem = mCacheRepository.getItemByUid(videoItemUid)
        return if (cachedVideoItem != null) {
            Single.just(cachedVideoItem)
        } else {
            mDataRepository.getVideoByGuid(videoItemUid)
        }
    }

    private fun showInfo(videoItem: VideoItem, movieData: MovieData?) {
        view.refreshByVideoInfo(videoItem, movieData)
        view.hideProgress()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(visible)
        if (visible) {
            // The item is resolved again only to get its title and uid for the analytics event,
            // and this happens each time the screen becomes visible.
            disposeOnDetached(getVideoItem()
                .observeOn(schedulers.main)
                .subscribe({ sendVideoInfoScreenEvent(it) }, { DPLog.e(it) }))
        }
    }

    private fun sendVideoInfoScreenEvent(videoItem: VideoItem) {
        val channelId: String? = arguments?.getString("CHANNEL_ID")
        val playlistId: String? = arguments?.getString("PLAYLIST_ID")

        // A playlist id takes precedence over a channel id. A null title is sent as "". With
        // neither id present, only an error is logged.
        when {
            playlistId != null -> screenAnalytics.trackScreen(
                Screen.PlaylistVideoInfo(
                    videoItem.title ?: "",
                    videoItem.uid,
                    playlistId
                )
            )
            channelId != null -> screenAnalytics.trackScreen(
                Screen.VideoInfo(
                    videoItem.title ?: "",
                    videoItem.uid,
                    channelId
                )
            )
            else -> DPLog.e(RuntimeException("Video group is empty - analytics event wasn't send"))
        }
    }
}
