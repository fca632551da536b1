/*
 * Declares the query panel's contracts: a view that emits query text, a disposable view model that
 * republishes it, and a factory that builds one from a view.
 */
package co.cytero.core.ui.viewmodel.search

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object SearchQueryPanel {

    interface ViewModelFactory {
        fun createSearchQueryPanel(view: View): ViewModel
    }

    interface View {
        fun hideKeyboard()
        val query: Observable<String>
    }

    interface ViewModel : Disposable {
        fun endEditing()
        val query: Observable<String>
    }
}
