/*
 * Combines the progress, error, poster, video and live-event renderers into one adapter that diffs
 * items asynchronously with VideoViewData.DIFF_2. It also emits a load-more signal while rows near
 * the end of the list are being bound.
 */
package tv.powr.search.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import tv.powr.viewdata.VideoViewData

class SearchCompositeDelegateAdapter(
    adapterProvider: SearchAdapterProvider,
    onItemSelected: (VideoViewData) -> Unit,
    private val loadMoreItemCount: Int
) : AsyncCompositeDelegateAdapter<VideoViewData>(
    VideoViewData.DIFF_2,

    adapterProvider.provideProgressAdapter(),
    adapterProvider.provideErrorAdapter(),

    adapterProvider.providePosterAdapter(onItemSelected),
    adapterProvider.provideVideoAdapter(onItemSelected),
    adapterProvider.provideLiveEventAdapter(onItemSelected)
) {

    /**
     * Emits only while subscribed, so earlier signals are not replayed to later subscribers.
     */
    private val loadMoreSignalEmitter = PublishSubject.create<Unit>()
    val loadMoreSignal: Observable<Unit> = loadMoreSignalEmitter

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Binds the row before signalling, so the bind happens even if a subscriber reacts at
        // once.
        super.onBindViewHolder(holder, position, payloads)

        // Example: with 20 items and loadMoreItemCount 5, positions 16 to 19 leave 4 down to 1
        // rows, so each of those binds emits, and one scroll can emit several times.
        if ((itemCount - position) < loadMoreItemCount) {
            loadMoreSignalEmitter.onNext(Unit)
        }
    }
}
