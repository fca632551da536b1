/*
 * Supplies the TV variants of the library list adapters: a poster adapter wired to the given click
 * and long-click handlers, and a loading adapter. MyLibraryViewImpl passes a new instance to each
 * list it creates.
 */
package co.cytero.tvapp.ui.viewmodel.myLibrary

import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryList
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.BaseLoadingAdapter
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.PosterAdapter

class TvAdapterProvider() : MyLibraryList.View.AdapterProvider {

    /**
     * The handlers are passed straight into TvPosterAdapter, and this provider keeps no state of
     * its own.
     */
    override fun providePosterAdapter(
        onClick: (MyLibraryItem.Poster) -> Unit,
        onLongClick: (MyLibraryItem.Poster) -> Unit
    ): PosterAdapter = PosterAdapter.TvPosterAdapter(onClick, onLongClick)

    override fun provideLoadingAdapter(): BaseLoadingAdapter = BaseLoadingAdapter.TvLoadingAdapter()
}
