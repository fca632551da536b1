/*
 * Supplies the list's concrete adapters: a poster adapter bound to the given click and long-click
 * callbacks, and a loading adapter, each newly created on every call.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list

import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.BaseLoadingAdapter
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.PosterAdapter

class AdapterProvider : MyLibraryList.View.AdapterProvider {

    override fun providePosterAdapter(
        onClick: (MyLibraryItem.Poster) -> Unit,
        onLongClick: (MyLibraryItem.Poster) -> Unit
    ): PosterAdapter =
        PosterAdapter.VideoAppPosterAdapter(onClick, onLongClick)

    override fun provideLoadingAdapter(): BaseLoadingAdapter =
        BaseLoadingAdapter.LoadingAdapter()
}
