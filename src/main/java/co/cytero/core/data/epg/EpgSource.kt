/*
 * Builds the EPG stream by refetching the guide each time the timeline provider emits and pairing
 * the resulting categories with that timeline. A failed fetch, or one that converts to no
 * categories, produces no Epg item and instead pushes a reason onto the error subject. The stream
 * is replayed and shared, so subscribers get the latest guide, and the fetch chain runs only while
 * at least one subscriber exists.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface EpgSource {

    data class Epg(
        val timeline: TimelineProvider.Timeline,
        val categories: List<Category>,
        val hideChannelNumbers: Boolean,
    )

    val epg: Observable<Epg>
    val error: Observable<Error>

    enum class Error {
        Empty,
        Network,
    }

    class Impl(
        epgApiService: EpgApiService,
        timelineProvider: TimelineProvider,
        private val epgConverter: EpgConverter,
        epgId: String,
    ) : EpgSource {

        /**
         * A PublishSubject keeps nothing, so an error emitted while nobody subscribes is lost and
         * is never replayed to later subscribers.
         */
        override val error = PublishSubject.create<Error>()

        /**
         * switchMap drops an unfinished fetch when a newer timeline arrives, so a slow response
         * can never attach its categories to a later time slot.
         */
        override val epg: Observable<Epg> = timelineProvider.provideTimeline().switchMap { timeline ->
            epgApiService.fetchEpg(epgId).flatMapObservable { result ->
                handleEpgResult(result).map { categories ->
                    categories to (result as? NetworkResult.Success)?.data?.hideChannelNumbers
                }
            }.map { (categories, hideChannelNumbers) ->
                Epg(
                    timeline = timeline,
                    categories = categories,
                    hideChannelNumbers = hideChannelNumbers ?: false,
                )
            }
        }.replay(1).refCount()

        private fun handleEpgResult(result: NetworkResult<GetEpgResponse>): Observable<List<Category>> {
            return when (result) {
                is NetworkResult.Success -> {
                    val categories = epgConverter.convertToCategories(
                        result.data.categories,
                        result.data.liveChannels,
                        result.data.showAllChannels,
                    )

                    // An empty conversion counts as an error, so downstream keeps showing the
                    // previous guide instead of an empty one.
                    if (categories.isNotEmpty()) Observable.just(categories) else {
                        error.onNext(Error.Empty)
                        Observable.empty()
                    }
                }
                is NetworkResult.Error -> {
                    error.onNext(Error.Network)
                    Observable.empty()
                }
            }
        }
    }
}
