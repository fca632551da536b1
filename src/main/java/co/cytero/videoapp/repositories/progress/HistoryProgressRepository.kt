package co.cytero.videoapp.repositories.progress

import android.content.Context
import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.api.model.progress.ProgressState
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.processException
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.AppSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Loads the history for the session's user, again whenever the user changes (and when it is read
 * while no load has succeeded yet, e.g. before the session existed). Records are keyed by their
 * search id: the item's uid, or the series uid for series records. Saves update the held record
 * at once, before the back end answers. The context and cache repository are taken for the graph's
 * signature; nothing here reads them.
 */
class HistoryProgressRepository(
    context: Context,
    cacheRepository: ICacheRepository,
    private val cyteroApi: CyteroApi,
    private val disposable: GlobalDisposable
) : IHistoryProgressRepository {

    @Volatile
    private var states: Map<String?, IProgressState> = emptyMap()

    @Volatile
    private var loaded = false

    @Volatile
    private var loading = false

    private val reloaded = PublishSubject.create<Any>()

    init {
        // The history is the session user's: loaded again when another user signs in or out.
        disposable += Session.getInstance().onUserInfoChanged()
            .distinctUntilChanged { a, b -> a.id == b.id }
            .subscribe({ load() }, ::processException)
    }

    override fun reloaded(): Observable<Any> = reloaded

    override fun getProgressState(videoItem: VideoItem): IProgressState? {
        if (!loaded && !loading) load()
        return states[videoItem.uid]
    }

    override fun saveProgress(videoItem: VideoItem, progressInSec: Long, reload: Boolean) {
        // Finished once the position reaches the end, in whole seconds (duration is in ms). An
        // unknown or unset duration (live) never counts as finished.
        val duration = videoItem.duration
        val state = ProgressState(videoItem.uid, progressInSec).apply {
            isFinished = duration != null && duration > 0 && progressInSec >= duration / 1000
        }
        synchronized(this) { states = states + (state.searchId to state) }
        disposable += cyteroApi.saveProgress(AppSettings.getMicrosite(), state)
            .subscribeOn(Schedulers.io())
            .subscribe({ saved ->
                synchronized(this) { states = states + (saved.searchId to saved) }
                if (reload) load() else reloaded.onNext(Unit)
            }, ::processException)
    }

    override fun removeProgress(videoItem: VideoItem): Single<Boolean> {
        val state = ProgressState(videoItem.uid, states[videoItem.uid]?.progressInSec ?: 0L).apply {
            isFinished = true
        }
        return cyteroApi.saveProgress(AppSettings.getMicrosite(), state)
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                synchronized(this) { states = states - videoItem.uid }
                reloaded.onNext(Unit)
            }
            .map { true }
            .onErrorReturnItem(false)
    }

    private fun load() {
        loading = true
        disposable += cyteroApi.getProgress(AppSettings.getMicrosite())
            .subscribeOn(Schedulers.io())
            .doFinally { loading = false }
            .subscribe({ history ->
                val fresh = listOfNotNull(history.series, history.videos, history.liveChannels, history.movies, history.episodes)
                    .flatten()
                    .associateBy { it.searchId }
                synchronized(this) { states = fresh }
                loaded = true
                reloaded.onNext(Unit)
            }, ::processException)
    }
}
