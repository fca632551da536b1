/*
 * Provides the library list's composite adapter. It diffs items with MyLibraryItem.DIFF_2 and
 * turns binds near the end of the list into load-more signals that the view exposes.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

open class MyLibraryListCompositeDelegateAdapter(
    adapters: Array<DelegateAdapter<MyLibraryItem>>,
    private val loadMoreItemCount: Int
) : AsyncCompositeDelegateAdapter<MyLibraryItem>(
    MyLibraryItem.DIFF_2,
    *adapters
) {
    private val loadMoreSignalEmitter: PublishSubject<Unit> = PublishSubject.create()

    val loadMoreSignal: Observable<Unit> = loadMoreSignalEmitter

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // itemCount - position counts the bound item plus the items after it. With a threshold of
        // 5 and 30 items, positions 26 to 29 each emit, and position 25 does not. A signal fires
        // on every such bind, including rebinds with payloads.
        if (itemCount - position < loadMoreItemCount) loadMoreSignalEmitter.onNext(Unit)
    }
}
