/*
 * Keeps the watch-later list in a BehaviorSubject that starts empty and is refilled whenever a
 * session type passes the filter: authorized sessions fetch it from the API, other sessions get an
 * empty list, and a failed fetch also empties it. save and remove only emit onto subjects. The
 * pipelines built in init change the list locally first and then call the API. isSaved reads the
 * subject's current value, so it reflects those local changes at once.
 */
package co.cytero.core.data.watchlater

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.WatchLaterApiService
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.subscribeNoEvents
import co.cytero.extenstions.rx2.withLatestFrom
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Provides access to watch later data. The content is loaded from the server for authorized
 * sessions and is empty otherwise, depending on current [SessionTypeSource.SessionType]
 */
interface WatchLaterSource {
    fun getContent(): Observable<List<VideoItem>>
    fun save(video: VideoItem)
    fun remove(video: VideoItem)
    fun isSaved(uid: String): Boolean

    class Impl(
        private val disposable: AddDisposable,
        private val apiService: WatchLaterApiService,
        sessionSource: SessionTypeSource
    ) : WatchLaterSource {
        private companion object {
            private const val PAGE_SIZE = 1000
        }

        private val saveTrigger: PublishSubject<VideoItem> = PublishSubject.create()
        private val removeTrigger: PublishSubject<VideoItem> = PublishSubject.create()
        /**
         * The empty default means subscribers get a list right away, before any load finishes.
         */
        private val content = BehaviorSubject.createDefault(emptyList<VideoItem>())

        init {
            disposable += sessionSource.sessionType
                .filter { it.watchLaterFilter() }
                .switchMapSingle { sessionType ->
                    if (sessionType.isAuthorized()) {
                        // switchMapSingle drops a fetch still in flight when a newer session type
                        // arrives, so a stale answer cannot overwrite the list.
                        apiService.provideWatchLater(PAGE_SIZE)
                    } else {
                        // The empty list is wrapped as a Success so that both branches have the
                        // same type and reach the same subscriber.
                        Single.just(emptyList<VideoItem>())
                            .map<NetworkResult<List<VideoItem>>> { NetworkResult.Success(it) }
                    }
                }
                .subscribeNoErrors { result ->
                    if (result is NetworkResult.Success) {
                        content.onNext(result.data)
                    } else {
                        // Any result that is not a Success clears the list instead of keeping the
                        // previous one.
                        content.onNext(emptyList())
                    }
                }
            // The local append runs in doOnNext before the request, so the item shows up at once.
            // The API save is still sent when the item was already in the list.
            disposable += saveTrigger.withLatestFrom(getContent()).doOnNext { (video, videos) ->
                if (!isSaved(video.uid)) {
                    content.onNext(videos + video)
                }
            }.flatMapSingle { (video, _) ->
                apiService.save(video.uid)
            }.subscribeNoEvents()
            // The filter drops every entry with that uid, so removing a from [a, b, a] gives [b].
            disposable += removeTrigger.withLatestFrom(getContent()).doOnNext { (video, videos) ->
                if (isSaved(video.uid)) {
                    content.onNext(videos.filter { it.uid != video.uid })
                }
            }.flatMapSingle { (video, _) ->
                apiService.remove(video.uid)
            }.subscribeNoEvents()
        }

        override fun getContent(): BehaviorSubject<List<VideoItem>> {
            return content
        }

        override fun save(video: VideoItem) {
            saveTrigger.onNext(video)
        }

        override fun remove(video: VideoItem) {
            removeTrigger.onNext(video)
        }

        override fun isSaved(uid: String): Boolean {
            // A null value counts as not saved.
            return getContent().value?.any { it.uid == uid } ?: false
        }
    }
}

/**
 * Passes the unknown state and active sessions, as AuthService does: a stored session that is not
 * restored yet would only get an unauthorized answer.
 */
private fun SessionTypeSource.SessionType.watchLaterFilter(): Boolean =
    this == SessionTypeSource.SessionType.Unknown || isActive
