/*
 * Tracks a loading state for each item ID and notifies listeners when a load for that ID finishes
 * or fails. Callers report progress through onLoadingStart, onLoadingDone and onLoadingError,
 * query the current state with getState, and subscribe to one ID through onItemChanged.
 */
package co.cytero.common.data

import co.cytero.core.api.model.response.IVideosResponse
import io.reactivex.ObservableSource
import io.reactivex.subjects.PublishSubject
import java.io.PrintWriter
import java.io.StringWriter
import tv.powr.logger.Log

class LoadingItemsState {
    enum class State {
        DEF, IDLE, LOADING, ALL_DATA_LOADED, FAIL_LOADING
    }

    /**
     * Keyed by item ID, and an ID never reported here has no entry, which getState reports as DEF.
     */
    private val loadingState: HashMap<String, State> = HashMap<String, State>()
    /**
     * A PublishSubject, so subscribers get only the IDs emitted after they subscribe, with no
     * replay of earlier changes.
     */
    private val itemChangedSubject: PublishSubject<String> = PublishSubject.create()

    fun onLoadingStart(itemId: String) {
        if (Log.level <= 3) {
            Log.log(3, "message" to "Loading start for: $itemId")
        }
        // Only the state is set here; no change is emitted, so listeners hear about finished or
        // failed loads only.
        loadingState[itemId] = State.LOADING
    }

    fun onLoadingDone(itemId: String, response: IVideosResponse<*>) {
        if (Log.level <= 3) {
            Log.log(3, "message" to "Loading done for: $itemId")
        }
        // A response whose hasMore() is true leaves the item IDLE so more can be loaded later, and
        // false marks it ALL_DATA_LOADED.
        loadingState[itemId] = if (response.hasMore()) State.IDLE else State.ALL_DATA_LOADED
        itemChangedSubject.onNext(itemId)
    }

    fun onLoadingError(itemId: String, throwable: Throwable) {
        if (Log.level <= 6) {
            val stacktrace = StringWriter().apply {
                val writer = PrintWriter(this)
                throwable.printStackTrace(writer)
                writer.flush()
            }.toString()
            Log.log(6, "message" to "Loading error for: $itemId", "stacktrace" to stacktrace)
        }
        loadingState[itemId] = State.FAIL_LOADING
        itemChangedSubject.onNext(itemId)
    }

    fun getState(itemId: String): State {
        return loadingState[itemId] ?: State.DEF
    }

    fun onItemChanged(baseItemId: String?): ObservableSource<String> {
        // Only emissions equal to baseItemId pass, and since emitted IDs are non-null, a null
        // baseItemId never receives anything.
        return itemChangedSubject.filter { s: String -> s == baseItemId }
    }
}
