/*
 * Wraps a function from an optional page number to a page result as a PagerSource.
 */
package tv.powr.pager

import io.reactivex.Single

class IntKeyPagerSource<T>(
    private val source: (page: Int?) -> Single<PagerSource.Result<Int, T>>,
) : PagerSource<Int, T> {
    override fun loadPage(key: Int?) = source(key)
}
