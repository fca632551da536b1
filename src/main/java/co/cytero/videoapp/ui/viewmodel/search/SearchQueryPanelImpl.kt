/*
 * Binds a search text field and its clear button to a view model. The view turns typing and
 * keyboard action events into one stream of query strings. The view model shares that stream and
 * shows the clear button only while the query is non-empty. It also clears the text when the
 * button is clicked, opens the keyboard on creation and hides it on disposal.
 */
package co.cytero.videoapp.ui.viewmodel.search

import android.widget.EditText

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodel.search.SearchQueryPanel
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.extenstions.find
import co.cytero.extenstions.hideKeyboard
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.showKeyboard
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.editorActionEvents
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.Observable

object SearchQueryPanelImpl {

    class ViewModelFactoryImpl(private val dependencies: SearchDependencies) :
        SearchQueryPanel.ViewModelFactory {
        override fun createSearchQueryPanel(
            view: SearchQueryPanel.View
        ): SearchQueryPanel.ViewModel {
            // The cast assumes the view is this file's View; any other SearchQueryPanel.View
            // implementation throws ClassCastException here.
            return ViewModel.Impl(view as View, dependencies.provideSchedulersSet())
        }
    }

    interface ViewModel : SearchQueryPanel.ViewModel {

        class Impl(private val view: View, schedulers: SchedulersSet) :
            BaseViewModel(),
            ViewModel {

            /**
             * replay(1).refCount() shares one upstream subscription among all subscribers and
             * hands late subscribers the latest query; the text bindings are released when the
             * last subscriber disposes.
             */
            override val query: Observable<String> = view.query.replay(1).refCount()

            init {
                // Registered as a disposable so the keyboard is hidden when the view model is
                // cleared.
                this += Observables.doOnDispose { view.hideKeyboard() }
                this += view.onClearButtonClicked.subscribeNoErrors { view.clearQuery() }

                // distinctUntilChanged makes visibility change only on transitions: typing "a"
                // then "ab" yields true once, and clearing yields false once.
                this += query.map { it.isNotEmpty() }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main).subscribeNoErrors(view::setClearButtonVisibility)

                // Runs after the subscriptions above are registered.
                view.showKeyboard()
            }

            override fun endEditing() {
                view.hideKeyboard()
            }
        }
    }

    interface View : SearchQueryPanel.View {
        val onClearButtonClicked: Observable<Unit>
        fun setClearButtonVisibility(visible: Boolean)
        fun clearQuery()
        fun showKeyboard()

        class Impl(view: android.view.View) : View {

            private val inputField = view.find<EditText>(R.id.search_text)
            private val clearButton = view.find<android.view.View>(R.id.btn_search_clear)

            // We merge result of input here and enter button press result
            override val query: Observable<String> = Observable.merge(
                // First option: input user text
                inputField.textChanges().map { it.toString() },

                // Option 2
                inputField.editorActionEvents().doOnNext { hideKeyboard() }.map {
                    // Re-reads the current text, so pressing the action key re-emits a query equal
                    // to the last typed value.
                    inputField.text.toString()
                }
            )

            override val onClearButtonClicked: Observable<Unit> = clearButton.clicks()

            override fun showKeyboard() {
                inputField.showKeyboard()
            }

            override fun setClearButtonVisibility(visible: Boolean) {
                clearButton.setVisibilityWithFade(visible)
            }

            override fun clearQuery() {
                // The empty text flows back through textChanges, so the view model hides the clear
                // button.
                inputField.setText("")
            }

            override fun hideKeyboard() {
                inputField.hideKeyboard()
                // Focus is dropped too, so the field no longer holds the cursor after editing
                // ends.
                inputField.clearFocus()
            }
        }
    }
}
