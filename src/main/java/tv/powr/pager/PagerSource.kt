/*
 * Loads one page for a key; DefaultPager passes null for the first page. A Data result carries the
 * items, the total item count and the next key.
 */
package tv.powr.pager

import io.reactivex.Single

interface PagerSource<K, T> {

    sealed class Result<out K, out T> {
        data class Data<K, T>(
            val data: List<T>,
            val totalItemCount: Int,
            val nextKey: K?,
        ) : Result<K, T>()

        data class Error(
            val reason: Throwable
        ) : Result<Nothing, Nothing>()
    }

    fun loadPage(key: K?): Single<Result<K, T>>

}
