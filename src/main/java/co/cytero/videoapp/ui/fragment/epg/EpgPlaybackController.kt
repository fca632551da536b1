/*
 * Turns requests to play an EPG channel into player actions and a stream of load states. playVideo
 * clears the player and pushes the channel into videoToPlay, whose chain either rejects the
 * channel for login or fetches its content source, emitting Loading and then Success or Error into
 * stateEmitter. A second subscription plays each Success on the main scheduler, so the player
 * starts only once a source has resolved. Both subscriptions are added to the Disposables passed
 * in, which owns their lifetime.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toEpgChannelId
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.mediaItem.DaiMediaItemFactory
import co.cytero.core.data.playback.mediaItem.UrlMediaItemFactory
import co.cytero.core.data.video.ContentSource
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import tv.powr.videoplayer.VideoPlayer

class EpgPlaybackController(
    disposable: Disposables,
    private val videoPlayer: VideoPlayer,
    private val appSettings: ApplicationSettings,
    private val stringResources: StringResources,
    private val contentSourceProvider: ContentSourceProvider,
    private val castConfigurationProvider: CastConfigurationProvider,
    private val castButtonStatusHolder: CastButtonStatusHolder,
    private val urlMediaItemFactory: UrlMediaItemFactory,
    private val daiMediaItemFactory: DaiMediaItemFactory,
    schedulers: SchedulersSet,
) {

    /**
     * Loading is emitted when a request's Single is subscribed; Error and Success carry that
     * request's outcome.
     */
    sealed class State {
        object Loading : State()
        data class Error(val error: Throwable) : State()
        data class Success(val channel: VideoInfoEntity, val contentSource: ContentSource) : State()
    }

    /**
     * As a BehaviorSubject it keeps the last state, so a new subscriber to state gets the current
     * one at once.
     */
    private val stateEmitter: BehaviorSubject<State> = BehaviorSubject.create()
    val state: Observable<State> = stateEmitter

    private val videoToPlay: BehaviorSubject<VideoInfoEntity> = BehaviorSubject.create()

    init {
        setupPlayback(disposable, schedulers)
    }

    private fun setupPlayback(disposable: Disposables, schedulers: SchedulersSet) {
        // switchMapSingle drops an earlier request still in flight when a new channel arrives, so
        // switching quickly from channel A to B never plays A after B.
        disposable += videoToPlay
            .switchMapSingle { handleAuthAndPlayback(it) }
            .observeOn(schedulers.main)
            .subscribeNoErrors { stateEmitter.onNext(it) }

        // Playback is driven from the state stream, so any Success pushed to stateEmitter starts
        // the player.
        disposable += state.ofType(State.Success::class.java)
            .observeOn(schedulers.main)
            .subscribeNoErrors { (channel, source) -> playMediaItem(channel, source) }
    }

    private fun handleAuthAndPlayback(channel: VideoInfoEntity): Single<State> =
        if (!appSettings.isUserAuthEnabled && channel.accessType == AccessType.REQUIRES_LOGIN) {
            // Loading is still emitted on subscribe, so observers see the same Loading-then-result
            // order as the fetch path.
            Single.just<State>(
                State.Error(LoadUrlException.Unplayable(
                    message = stringResources.getString(R.string.playback_failed_unplayble),
                    videoId = channel.id
                ))
            ).doOnSubscribe { stateEmitter.onNext(State.Loading) }
        } else {
            parseContentSource(video = channel)
        }

    private fun playMediaItem(video: VideoInfoEntity, source: ContentSource) {
        val item = when (source) {
            is ContentSource.Dai ->
                daiMediaItemFactory.create(video, source)
            is ContentSource.Url ->
                urlMediaItemFactory.create(video, source, null)
        }
        // Position 0 starts each channel from the beginning of the new media item.
        videoPlayer.setMediaItem(item, position = 0)
        videoPlayer.play()
    }

    fun playVideo(channel: VideoInfoEntity) {
        with(videoPlayer) {
            // Clearing first stops the previous channel at once, before the new source resolves.
            clear()
        }

        videoToPlay.onNext(channel)
    }

    private fun parseContentSource(video: VideoInfoEntity): Single<State> {
        return contentSourceProvider.provideEpgSource(video.id.toEpgChannelId())
            .doOnSuccess(::handleCastStatusIfSuccess)
            .map { mapContentSourceResult(result = it, videoInfoEntity = video) }
            .doOnSubscribe { stateEmitter.onNext(State.Loading) }
    }

    private fun mapContentSourceResult(
        result: ContentSourceProvider.Result,
        videoInfoEntity: VideoInfoEntity,
    ): State {
        return when (result) {
            is ContentSourceProvider.Result.Success -> State.Success(
                videoInfoEntity,
                result.contentSource
            )
            is ContentSourceProvider.Result.Error -> State.Error(result.reason)
        }
    }

    private fun handleCastStatusIfSuccess(result: ContentSourceProvider.Result) {
        if (result is ContentSourceProvider.Result.Success) {
            handleCastStatus(result.contentSource)
        }
    }

    private fun handleCastStatus(source: ContentSource) {
        // Cast needs both the cast configuration enabled and a plain URL source; a Dai source
        // always disables it.
        val enableCast = castConfigurationProvider.isEnabled() && source is ContentSource.Url
        castButtonStatusHolder.setCastEnabled(enableCast)
    }
}
