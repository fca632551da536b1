package co.cytero.tvapp.presenters

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector

/**
 * Draws every browse row with one ListRowPresenter whose cards cast a shadow.
 */
class ShadowRowPresenterSelector : PresenterSelector() {

    private val rowPresenter = ListRowPresenter().apply { shadowEnabled = true }

    override fun getPresenter(item: Any?): Presenter = rowPresenter

    override fun getPresenters(): Array<Presenter> = arrayOf(rowPresenter)
}
