/*
 * Turns the search API into an integer-keyed pager source of search items. Each page load calls
 * the endpoint picked by the filter, with the query (null becomes empty) and the page key. The
 * NetworkResult is then mapped onto a PagerSource result: an error keeps its exception, and a
 * success carries the page items, the total from meta and a next key.
 */
package tv.powr.search.data

import co.cytero.core.data.entity.pager.PageResponse
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.SearchApiService
import co.cytero.core.data.search.FiltersRepository.Filter
import io.reactivex.Single
import tv.powr.pager.IntKeyPagerSource
import tv.powr.pager.PagerSource

fun SearchApiService.toPagerSource(
    filter: Filter?,
    query: String?,
    initialKey: Int = 1
): IntKeyPagerSource<SearchItem> {
    // The first load arrives with a null key, so initialKey is used instead. With the default of
    // 1, the first call fetches page 1 and reports nextKey 2, and key 2 then fetches page 2 and
    // reports 3. nextKey is never null here.
    return IntKeyPagerSource { key ->
        getApiCall(filter, query.orEmpty(), key ?: initialKey)
            .map { result ->
                when (result) {
                    is NetworkResult.Error -> PagerSource.Result.Error(result.exception)
                    is NetworkResult.Success -> PagerSource.Result.Data(
                        data = result.data.data,
                        totalItemCount = result.data.meta.total,
                        nextKey = (key ?: initialKey) + 1,
                    )
                }
            }
    }
}

private fun SearchApiService.getApiCall(
    filter: Filter?,
    query: String,
    page: Int
): Single<out NetworkResult<PageResponse<out SearchItem>>> {
    return when (filter) {
        Filter.Movies -> searchMovies(query, page)
        Filter.Series -> searchSeries(query, page)
        Filter.Episodes -> searchEpisodes(query, page)
        Filter.Videos -> searchVideos(query, page)
        Filter.LiveEvents -> searchEvents(query, page)
        // No filter selected: the request never completes
        else -> Single.never()
    }
}
