/*
 * Drives a series' seasons screen. The season list is combined with the selected index to build
 * `state`, which switches to the chosen season's episodes and re-maps them whenever downloads
 * change. Episode taps and context-menu requests go through two subjects. These resolve the
 * series, or the episode plus its channel, into items to open. `selectSeason` feeds the selection
 * subject read by both `state` and `selectedSeason`, and each season's callback calls it.
 */
package tv.powr.series.presentation

import androidx.lifecycle.ViewModel

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.getDynamicChannelById
import co.cytero.videoapp.ui.settings.AppearanceConfig
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.util.FormatUtil

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.powr.arch.BaseViewModel
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.data.repository.getCurrentStatus
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.series.domain.SeriesRepository
import tv.powr.seriesDetails.EpisodeViewData

internal class SeasonsViewModel(
    private val repository: SeriesRepository,
    private val schedulers: SchedulersSet,
    private val stringResources: StringResources,
    private val seriesUid: String,
    private val channelId: String,
    private val downloadRepository: DownloadRepository,
    private val dataRepository: IDataRepository,
    private val cacheRepository: ICacheRepository,
    disposables: CompositeDisposable = CompositeDisposable(),
) : ViewModel(), tv.powr.arch.ViewModel by BaseViewModel(disposables) {

    /**
     * Read once at construction; `mapEpisodeViewData` only adds extra info when this equals BLAZE.
     */
    private val config: AppearanceConfig = AppearanceConfig.get()

    /**
     * Starts at 0 so `combineLatest` has an index before any user choice. As a BehaviorSubject it
     * replays the latest index to every new subscriber, which `selectedSeason` relies on.
     */
    private val seasonSelection = BehaviorSubject.createDefault(0)

    /**
     * A failed fetch becomes an empty list, so `state` shows no seasons instead of erroring. Each
     * callback finds its index with `indexOf` in the mapped list when clicked.
     */
    private val seasons = repository.getSeasons(seriesUid)
        .map { result -> if (result is NetworkResult.Success) result.data else emptyList() }
        .map { seasons ->
            seasons.map { season ->
                season.toViewData(seasonCallback = { selectSeason(seasons.indexOf(season)) })
            }
        }

    /**
     * `switchMap` drops the previous season's episode subscription whenever the selection changes.
     * With no seasons it emits `Data` without an episode state. `replay(1).refCount` hands the
     * latest state to late subscribers and keeps upstream alive 5 seconds after the last one
     * leaves.
     */
    val state: Observable<SeasonsState> = Observable.combineLatest(
        seasons,
        seasonSelection.distinctUntilChanged()
    ) { seasons: List<SeasonViewData>, index: Int ->
        seasons to index
    }
        .switchMap<SeasonsState> { (seasons, index) ->
            // Falls back to the first season when the selected index is out of range
            (seasons.getOrNull(index) ?: seasons.firstOrNull())
                ?.let { season -> observeEpisodesState(seriesUid, season.number) }
                ?.map { state -> SeasonsState.Data(seasons, state) }
                ?: Observable.just(SeasonsState.Data(seasons))
        }
        .startWith(SeasonsState.Loading)
        .distinctUntilChanged()
        .observeOn(schedulers.main)
        .replay(1)
        .refCount(5L, TimeUnit.SECONDS)

    private val episodeEmitter = PublishSubject.create<VideoId>()

    private val contextMenuEmitter = PublishSubject.create<VideoId>()

    /**
     * A new tap cancels any pending series lookup. A failed lookup yields nothing, so the stream
     * survives and no item is opened.
     */
    val openEpisode: Observable<SelectedItem> = episodeEmitter
        .switchMap { videoId ->
            getSeries(seriesUid).map { series -> videoId to series }
                .toObservable()
                .onErrorResumeNext(Observable.empty<Pair<VideoId, VideoItem>>())
        }
        .map { (videoId, series) ->
            SelectedItem.selectEpisode(
                videoId = videoId,
                series = series,
            )
        }

    /**
     * The season number falls back to 0 when there are no seasons. Episodes that fail to load
     * become None and are filtered out before the channel is fetched.
     */
    val openContextMenu: Observable<ContextVideoItem> = contextMenuEmitter
        .switchMapSingle { videoId ->
            selectedSeason().flatMap { selectedSeason ->
                getEpisode(videoId.id, selectedSeason.toNullable() ?: 0)
            }
        }
        .filterSome()
        .switchMap { item ->
            getChannel(channelId)
                .map { channel -> item to channel }
                .toObservable()
        }
        .map { (item, channel) -> ContextVideoItem(channel, item) }

    /**
     * Repeated equal indexes are ignored downstream by `distinctUntilChanged`.
     */
    fun selectSeason(index: Int) {
        seasonSelection.onNext(index)
    }

    /**
     * Takes a one-time snapshot of the selected season number, using the same out-of-range
     * fallback as `state`. It yields None when the list is empty.
     */
    private fun selectedSeason(): Single<Optional<Int>> = Observable
        .combineLatest(
            seasons,
            seasonSelection.distinctUntilChanged(),
        ) { seasons: List<SeasonViewData>, index: Int ->
            seasons to index
        }.map { (seasons, index) ->
            (seasons.getOrNull(index) ?: seasons.firstOrNull())
                ?.let { Some(it.number) }
                ?: None
        }.firstOrError()

    /**
     * Wraps the uid so `openEpisode` can pair it with the series.
     */
    fun openEpisode(episodeUid: String) {
        episodeEmitter.onNext(VideoId(episodeUid))
    }

    /**
     * Wraps the uid for the context-menu pipeline.
     */
    fun openContextMenu(episodeUid: String) {
        contextMenuEmitter.onNext(VideoId(episodeUid))
    }

    private fun observeEpisodesState(
        seriesUid: String,
        seasonNumber: Int
    ): Observable<EpisodesState> {
        // The downloads value itself is ignored. Each emission only re-runs the mapping so
        // `isDownloaded` picks up the current status. Any non-success result shows Loading.
        return Observable.combineLatest(
            downloadRepository.getDownloads(),
            repository.getEpisodes(seriesUid, seasonNumber, false)
        ) { _, result ->
            if (result is NetworkResult.Success) {
                EpisodesState.Data(result.data.map { videoItem -> mapEpisodeViewData(videoItem) })
            } else {
                EpisodesState.Loading
            }
        }.startWith(EpisodesState.Loading)
    }

    private fun mapEpisodeViewData(
        episode: VideoItem,
    ): EpisodeViewData {
        // Queried synchronously per episode each time the list is re-mapped.
        val state = downloadRepository.getCurrentStatus(episode.uid)
        return EpisodeViewData(
            uid = episode.uid,
            thumbnail = episode.getThumbnail(),
            title = episode.getTitle() ?: "",
            isLockIconVisible = episode.isLockIconVisible,
            isDownloaded = state == DownloadStatus.Downloaded,
            extraInfo = if (config == AppearanceConfig.BLAZE) FormatUtil.formatExtraInfo(episode) else null,
            videoItem = episode
        )
    }

    /**
     * Serves a cached item when present and only otherwise asks the data repository.
     */
    private fun getSeries(seriesUid: String): Single<VideoItem> {
        return cacheRepository.getItemByUid(seriesUid)
            ?.let { Single.just(it) }
            ?: dataRepository.getSeries(seriesUid)
    }

    /**
     * Converts the network result into an Optional so failures can be filtered rather than thrown.
     */
    private fun getEpisode(episodeUid: String, seasonNumber: Int): Single<Optional<VideoItem>> {
        return repository.getEpisode(seriesUid, seasonNumber, episodeUid).map { result ->
            when (result) {
                is NetworkResult.Success -> Some(result.data)
                is NetworkResult.Error -> None
            }
        }
    }

    /**
     * Lookup order is dynamic channels first, then the cache, then a network request for channel
     * details.
     */
    private fun getChannel(channelUid: String): Single<Channel> {
        return getDynamicChannelById(channelUid)?.let { Single.just(it) }
            ?: cacheRepository.getChannelByUid(channelUid)?.let { Single.just(it) }
            ?: dataRepository.getChannelDetails(channelUid)
    }
}
