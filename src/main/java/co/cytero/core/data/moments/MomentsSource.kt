/*
 * Loads the moments for one content id and keeps them as an ordered list that addMoment extends
 * locally. The API's groups are flattened into MomentViewData stamped with their group's
 * timestamp, and an error yields an empty list. That list seeds the moments subject. Each later
 * addition is inserted by timestamp into the subject's current value, reported with its index on
 * newMoment, then published as the new list.
 */
package co.cytero.core.data.moments

import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.MomentsApiService
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.Pair

interface MomentsSource {
    fun requestMoments(): Observable<NetworkResult<List<MomentViewData>>>
    fun addMoment(moment: MomentViewData)
    val moments: Observable<List<MomentViewData>>
    val newMoment: Observable<Pair<Int, MomentViewData>>

    interface Factory {
        fun create(disposable: AddDisposable, contentId: String): MomentsSource

        class Impl(private val apiService: MomentsApiService) : Factory {
            override fun create(disposable: AddDisposable, contentId: String): MomentsSource {
                return MomentsSource.Impl(apiService, disposable, contentId)
            }
        }
    }

    class Impl(
        apiService: MomentsApiService,
        disposables: AddDisposable,
        contentId: String
    ) : MomentsSource {
        /**
         * Starts empty so withLatestFrom always has a value to read.
         */
        override val moments: BehaviorSubject<List<MomentViewData>> =
            BehaviorSubject.createDefault(emptyList<MomentViewData>())
        override val newMoment: PublishSubject<Pair<Int, MomentViewData>> =
            PublishSubject.create<Pair<Int, MomentViewData>>()
        /**
         * Additions made before the request emits are dropped, because the switchMap inner
         * subscription does not exist yet.
         */
        private val momentAdded = PublishSubject.create<MomentViewData>()
        private val momentsRequest: Observable<NetworkResult<List<MomentViewData>>> =
            apiService
                .getMoments(contentId)
                .map { result ->
                    when (result) {
                        is NetworkResult.Success ->
                            NetworkResult.Success(
                                result.data.flatMap { timeSplitMoments ->
                                    timeSplitMoments.moments.map {
                                        // Each moment takes its group's timestamp, and takeLast
                                        // keeps only the last MAX_COMMENTS_COUNT of each group, so
                                        // the flattened list can hold more than that overall.
                                        MomentViewData(it.id, it.text, timeSplitMoments.timestamp)
                                    }.takeLast(MomentsSource.Impl.MAX_COMMENTS_COUNT)
                                }
                            )
                        is NetworkResult.Error -> result
                    }
                }
                .toObservable()
                .share()

        init {
            val loadedMoments = momentsRequest
                .map { result ->
                    when (result) {
                        is NetworkResult.Success -> result.data
                        else -> emptyList()
                    }
                }
                .switchMap { moments ->
                    momentAdded
                        .withLatestFrom(this.moments) { moment, existingMoments -> moment to existingMoments }
                        .map<List<MomentViewData>> { (moment, existingMoments) ->
                            // insert right after the last moment whose second is not later than the new one
                            val correctIndex = existingMoments.indexOfLast {
                                // Compares whole seconds, so a new moment goes after existing ones
                                // in the same second. For example, existing 1000, 2500 and 4000 ms
                                // with a new 2900 ms give seconds 1, 2 and 4 against 2, so the
                                // last match is index 1 and the insert is at 2. No match, as on an
                                // empty list, gives -1 and inserts at 0.
                                it.timestamp / MS_IN_SEC <= moment.timestamp / MS_IN_SEC
                            } + 1
                            val newList = existingMoments.toMutableList()
                            newList.add(correctIndex, moment)
                            newMoment.onNext(correctIndex to moment)
                            newList
                        }
                        .startWith(Observable.just(moments))
                }
                .subscribeNoErrors(moments::onNext)

            // The subscription lives until the caller's disposable container is disposed.
            disposables += loadedMoments
        }

        companion object {
            private const val MAX_COMMENTS_COUNT = 5
            private const val MS_IN_SEC = 1000L
        }

        override fun requestMoments() = momentsRequest

        override fun addMoment(moment: MomentViewData) {
            momentAdded.onNext(moment)
        }
    }
}
