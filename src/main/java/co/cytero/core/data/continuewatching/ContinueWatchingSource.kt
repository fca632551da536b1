/*
 * Keeps the latest continue-watching list as a cached stream. Each authorized session emission or
 * history reload triggers a fresh API request, and the outcome is pushed into a BehaviorSubject
 * that replays its last value to new subscribers. Successful responses become Some, failures None.
 */
package co.cytero.core.data.continuewatching

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItems
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface ContinueWatchingSource {

    val continueWatching: Observable<Optional<VideoItems>>

    class Impl(
        parentDisposable: AddDisposable,
        service: ContinueWatchingApiService,
        sessionTypeSource: SessionTypeSource,
        historyRepository: IHistoryProgressRepository,
        schedulers: SchedulersSet
    ) : ContinueWatchingSource {

        override val continueWatching: BehaviorSubject<Optional<VideoItems>> = BehaviorSubject.create()

        init {
            // switchMapSingle drops an in-flight request when a newer trigger arrives, so only the
            // newest response is emitted.
            val requestUserFavorites = Observable.merge(
                sessionTypeSource.sessionType
                    .filter { it.isAuthorized() },
                historyRepository.reloaded()
            )
                .switchMapSingle {
                    service.requestContinueWatching()
                }
            val result = requestUserFavorites.map {
                // A failed response emits None, which replaces any earlier list instead of keeping
                // it.
                if (it is NetworkResult.Success) {
                    val data = it.data
                    // The response object is changed in place before it is wrapped.
                    data.totalPages = 2 // fixed page count for this request
                    Some(data)
                } else {
                    None
                }
            }
                .subscribeOn(schedulers.io)
            parentDisposable += result.subscribeNoErrors(continueWatching::onNext)
        }
    }
}
