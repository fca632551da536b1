/*
 * Hands back one shared ThumbnailPresenter for every item, null included, built lazily on first
 * request with the long-click callback, which defaults to doing nothing.
 */
package co.cytero.tvapp.presenters.thumbnail

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import tv.powr.core.ui.adapters.ThumbnailViewData

class ThumbnailPresenterSelector(
    private val onLongClick: (item: ThumbnailViewData) -> Unit = {}
) : PresenterSelector() {

    private val presenter by lazy {
        ThumbnailPresenter(onLongClick)
    }

    override fun getPresenter(item: Any?): Presenter {
        return presenter
    }
}
