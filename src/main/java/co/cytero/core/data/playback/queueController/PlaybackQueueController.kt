/*
 * Plays videos from a queue. Each playback request becomes a queue item, and each new item is
 * checked for login access, resolved to a content source, paired with ads unless the access is
 * paid, and mapped to a State that observers read. Shared state lives in subjects: playbackArg
 * holds the latest request, playbackQueueItem the current item, and state the latest outcome.
 * Commands only push into subjects, and the pipelines subscribed in init react to them. When the
 * player reports Ended, the controller stops or advances, depending on the autoplay setting and
 * whether the item is a playlist item.
 */
package co.cytero.core.data.playback.queueController

import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toEpgChannelId
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.playback.data.ContentInfoProvider
import co.cytero.core.data.playback.data.VideoViewData
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider
import co.cytero.core.data.video.ContentSource
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.playback.queue.QueueItem
import tv.powr.videoplayer.VideoPlayer

/**
 * Callers start playback with play and drive the queue with the other commands; results arrive
 * only through the two observables.
 */
interface PlaybackQueueController {

    /**
     * Carries every outcome of loading, auth checking and source resolution for the current item.
     */
    val state: Observable<State>
    val currentVideo: Observable<Optional<PlayingVideoEntity>>

    fun play(arg: PlaybackArgs)
    fun stopAllVideos()
    fun loadNextVideo()
    fun retryCurrentVideo()

    /**
     * A class that controls the playback of videos from the queue.
     * Handles authorisation checks, ads and cast status.
     */
    @Suppress("LongParameterList")
    class Impl(
        disposable: Disposables,
        private val videoPlayer: VideoPlayer,
        private val contentSourceProvider: ContentSourceProvider,
        contentInfoProvider: ContentInfoProvider,
        private val adsProvider: AdsProvider,
        schedulers: SchedulersSet,
        autoPlaySettingProvider: AutoPlaySettingProvider,
        private val historyProgressRepository: VideoHistoryProgressRepository,
        private val castButtonStatusHolder: CastButtonStatusHolder,
        private val castConfigurationProvider: CastConfigurationProvider,
        private val appSettings: ApplicationSettings,
        private val stringResources: StringResources,
        private val playbackQueueItemFactory: PlaybackQueueItemFactory,

        ) : PlaybackQueueController {

        // Holds the latest request; processPlaybackArgs turns each request into a queue item.
        private val playbackArg: BehaviorSubject<PlaybackArgs> = BehaviorSubject.create()
        // Holds the current item, which every pipeline reads. Because it keeps its last value,
        // retry and next-video commands can reuse the item; a retry sent before any item exists is
        // dropped by withLatestFrom.
        private val playbackQueueItem = BehaviorSubject.create<PlaybackQueueItem>()

        // Unlike the item subjects, these command subjects keep no value, so a trigger only has an
        // effect if a pipeline is listening at that moment.
        private val triggerLoadNextVideo = PublishSubject.create<Unit>()
        private val triggerReloadVideo = PublishSubject.create<Unit>()

        // Starts as Loading, so a subscriber sees Loading before any request has been processed.
        override val state: Subject<State> = BehaviorSubject.createDefault<State>(State.Loading)
        // Derived from the item subject, so it re-emits on every item, including the same item
        // pushed again by a retry.
        override val currentVideo = playbackQueueItem.map { it.toPlayingVideoEntity() }

        // Each pipeline below stays subscribed until the given Disposables is disposed; the
        // controller never unsubscribes them itself.
        init {
            disposable += processPlaybackArgs(contentInfoProvider, schedulers)
            disposable += monitorQueueUpdates(schedulers)
            disposable += monitorPlayerState(schedulers, autoPlaySettingProvider)

            disposable += handleReloadCommand()
            disposable += handleLoadNextVideoCommand(schedulers)
        }

        override fun loadNextVideo() {
            triggerLoadNextVideo.onNext(Unit)
        }

        // Pushing the current item again makes monitorQueueUpdates restart the auth check, source
        // lookup and ad loading, and cancel any lookup still pending.
        override fun retryCurrentVideo() {
            triggerReloadVideo.onNext(Unit)
        }

        override fun play(arg: PlaybackArgs) {
            playbackArg.onNext(arg)
        }

        // Nothing makes monitorQueueUpdates emit Idle. It also leaves the next-video listener
        // holding a non-PlaybackItem, so later loadNextVideo calls are filtered out until a new
        // item arrives.
        override fun stopAllVideos() {
            playbackQueueItem.onNext(PlaybackQueueItem.Nothing)
        }

        // Loading is pushed before the factory call. switchMapSingle drops a conversion still
        // pending when a newer request arrives, so only the latest request reaches the queue.
        private fun processPlaybackArgs(
            contentInfoProvider: ContentInfoProvider,
            schedulers: SchedulersSet
        ): Disposable = playbackArg
            .doOnNext { state.onNext(State.Loading) }
            .switchMapSingle { playbackQueueItemFactory.toQueueItem(it) }
            .observeOn(schedulers.main)
            .subscribeNoErrors(playbackQueueItem::onNext)

        // Any item that is not a PlaybackItem maps to Idle. switchMapSingle cancels loading for
        // the previous item, so a stale source or ad result cannot overwrite the state of a newer
        // item.
        private fun monitorQueueUpdates(schedulers: SchedulersSet): Disposable = playbackQueueItem
            .switchMapSingle { playbackQueueItem ->
                when (playbackQueueItem) {
                    is PlaybackQueueItem.PlaybackItem -> handleAuthAndPlayback(playbackQueueItem)
                    else -> Single.just(State.Idle)
                }
            }
            .observeOn(schedulers.main)
            .subscribeNoErrors(state::onNext)

        // Re-emits the latest item unchanged on each retry trigger.
        private fun handleReloadCommand(): Disposable = triggerReloadVideo
            .withLatestFrom(playbackQueueItem) { _, playbackQueueItem -> playbackQueueItem }
            .subscribeNoErrors(playbackQueueItem::onNext)

        // Each emission of the current item opens a new listener for next-video triggers, so a
        // trigger always advances from the latest item. Loading is pushed after the type filter,
        // so it is emitted only when the current item is a PlaybackItem. Because
        // of switchMapSingle, a newer request cancels a pending nextQueueItem lookup.
        private fun handleLoadNextVideoCommand(schedulers: SchedulersSet): Disposable = playbackQueueItem
            .switchMap { playbackQueueItem ->
                triggerLoadNextVideo.map { playbackQueueItem }
            }
            .ofType(PlaybackQueueItem.PlaybackItem::class.java)
            .doOnNext { state.onNext(State.Loading) }
            .switchMapSingle { playbackQueueItemFactory.nextQueueItem(it) }
            .observeOn(schedulers.main)
            .subscribeNoErrors(playbackQueueItem::onNext)

        // distinctUntilChanged lets a repeated Ended value count once, until the player state
        // changes. withLatestFrom ignores Ended until a present entity has been emitted.
        // filterSome skips empty values, so the entity used is the most recent present one.
        private fun monitorPlayerState(
            schedulers: SchedulersSet,
            autoPlaySettingProvider: AutoPlaySettingProvider
        ): Disposable = videoPlayer.state
            .distinctUntilChanged()
            .ofType(VideoPlayer.State.Ended::class.java)
            .withLatestFrom(currentVideo.filterSome()) { _, currentVideo -> currentVideo }
            .observeOn(schedulers.main)
            .subscribeNoErrors { entity ->
                // entity is not null
                if (!autoPlaySettingProvider.isActive && entity !is PlayingVideoEntity.PlaylistItem) {
                    // Stops only when autoplay is off and the entity is not a playlist item.
                    // Autoplay off with a PlaylistItem advances, and so does autoplay on with any
                    // entity.
                    stopAllVideos()
                } else {
                    loadNextVideo()
                }
            }

        // Returns Idle without loading anything when the item yields no playing entity.
        private fun handleAuthAndPlayback(playbackQueueItem: PlaybackQueueItem.PlaybackItem): Single<State> {
            val playingEntity = playbackQueueItem.toPlayingVideoEntity().toNullable()
                ?: return Single.just(State.Idle)
            // Content that requires login fails at once when user auth is disabled, without asking
            // for a content source.
            if (!appSettings.isUserAuthEnabled && playingEntity.video.accessType == AccessType.REQUIRES_LOGIN) {
                return Single.just(
                    State.Error(
                        LoadUrlException.Unplayable(
                            stringResources.getString(
                                R.string.playback_failed_unplayble
                            ),
                            playingEntity.video.id
                        ),
                        playingEntity
                    )
                )
            }
            return parseVideoWithTimestamp(playingEntity, playbackQueueItem.timestamp)
        }

        // Live channels are resolved through the EPG source, keyed by the converted channel id;
        // every other entity uses the regular video source.
        private fun parseVideoWithTimestamp(playingEntity: PlayingVideoEntity, timestamp: Long?) =
            parseContentSource(
                when (playingEntity) {
                    is PlayingVideoEntity.LiveChannel ->
                        contentSourceProvider.provideEpgSource(playingEntity.video.id.toEpgChannelId())
                    else ->
                        contentSourceProvider.provideVideoSource(playingEntity.video.id)
                },
                playingEntity,
                timestamp
            )

        // Ads are loaded first. The cast button is updated as a side effect only for a successful
        // source. The pair is then mapped to a state, and an explicit timestamp overrides the
        // start position taken from watch history.
        private fun parseContentSource(
            contentSource: Single<ContentSourceProvider.Result>,
            playingEntity: PlayingVideoEntity,
            timestamp: Long?
        ) = contentSource
            .flatMap { result -> loadVmapAds(result, playingEntity) }
            .doOnSuccess { (result, _) ->
                when (result) {
                    is ContentSourceProvider.Result.Success -> handleCastStatus(result.contentSource)
                    else -> Unit
                }
            }
            .map { (dataResult, ads) ->
                when (dataResult) {
                    is ContentSourceProvider.Result.Error -> State.Error(dataResult.reason, playingEntity)
                    is ContentSourceProvider.Result.Success -> State.Success(
                        VideoViewData(
                            dataResult.contentSource,
                            playingEntity,
                            timestamp ?: playingEntity.video.timestamp,
                            ads.toNullable()
                        )
                    )
                }
            }

        // Pairs the source result with optional ads, so that parseContentSource receives both
        // together.
        private fun loadVmapAds(
            result: ContentSourceProvider.Result,
            playingEntity: PlayingVideoEntity
        ): Single<Pair<ContentSourceProvider.Result, Optional<VmapAds>>> {
            // A failed source skips the ad request; the error is passed on with no ads.
            if (result is ContentSourceProvider.Result.Error) {
                return Single.just(result to None)
            }
            // Paid content is played without ads
            val vmapAds: Single<Optional<VmapAds>> = if (isPaidAccess(result))
                Single.just(None)
            else
                adsProvider.provideAds(playingEntity)
            return vmapAds.map { result to it }
        }

        // True only for a successful Url source whose paidAccess flag is set; every other result
        // gets ads.
        private fun isPaidAccess(source: ContentSourceProvider.Result): Boolean =
            source is ContentSourceProvider.Result.Success
                    && source.contentSource is ContentSource.Url
                    && source.contentSource.paidAccess

        // Casting is enabled only when it is configured and the source is a Url; any other source
        // disables the cast button.
        private fun handleCastStatus(source: ContentSource) {
            castButtonStatusHolder.setCastEnabled(castConfigurationProvider.isEnabled() && source is ContentSource.Url)
        }

        // Reads saved progress on every access and converts seconds to milliseconds, so 90 s gives
        // 90000. It is null when no progress state is stored.
        private val VideoInfoEntity.timestamp: Long?
            get() = historyProgressRepository.getProgressState(id)?.progressInSec?.let { it * 1000L }

        // Nothing means that nothing should play; monitorQueueUpdates maps it to Idle.
        sealed class PlaybackQueueItem {
            object Nothing : PlaybackQueueItem()

            /**
             * A non-null timestamp takes precedence over the history-based start position in
             * parseContentSource.
             */
            sealed class PlaybackItem(
                open val queueItem: QueueItem.PlaybackItem,
                open val timestamp: Long?
            ) : PlaybackQueueItem() {
                data class Video(
                    override val queueItem: QueueItem.PlaybackItem.Video,
                    val channel: ChannelInfoEntity,
                    override val timestamp: Long?
                ) : PlaybackItem(queueItem, timestamp)

                data class PlaylistItem(
                    override val queueItem: QueueItem.PlaybackItem.PlaylistItem,
                    val playlist: PlaylistInfoEntity,
                    override val timestamp: Long?
                ) : PlaybackItem(queueItem, timestamp)

                /**
                 * The timestamp is always null here, so the start position comes only from watch
                 * history.
                 */
                data class LiveEvent(
                    override val queueItem: QueueItem.PlaybackItem.Video,
                    val secretChatKey: SecretChatKey?,
                    val channel: ChannelInfoEntity,
                ) : PlaybackItem(queueItem, null)

                data class Episode(
                    override val queueItem: QueueItem.PlaybackItem.Video,
                    val series: SeriesInfoEntity,
                    val channel: ChannelInfoEntity,
                    override val timestamp: Long?
                ) : PlaybackItem(queueItem, timestamp)

                data class ChannelItem(
                    override val queueItem: QueueItem.PlaybackItem.ChannelItem,
                    val channel: ChannelInfoEntity,
                    override val timestamp: Long?
                ) : PlaybackItem(queueItem, timestamp)
            }
        }
    }

    /**
     * Values emitted on state. Loading appears while a request or next item is resolving, and Idle
     * when no playable item is current.
     */
    sealed class State {
        object Idle : State()
        object Loading : State()
        /**
         * Carries the entity that failed, so observers can tell which video the error belongs to.
         */
        data class Error(
            val error: Throwable,
            val playingEntity: PlayingVideoEntity
        ) : State()
        /**
         * Holds everything the player needs: the content source, the entity, the start position
         * and optional ads.
         */
        data class Success(val data: VideoViewData) : State()
    }
}
