/*
 * Shows the My Library error state. The view inflates an error layout into a given container,
 * shows a message chosen by error kind and exposes reload clicks, and the view model wires these
 * together. Building the view model shows the message at once, and disposing it removes the
 * inflated layout from the container.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary

import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.minusAssign
import androidx.core.view.plusAssign

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.visible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.RootMyLibrary.ViewModel.MyLibraryError

import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object ErrorMyLibrary {

    interface ViewModel : Disposable, AddDisposable {

        val reload: Observable<Unit>

        class Impl(view: View, error: MyLibraryError) : BaseViewModel(), ViewModel {

            // Forwards the view's click stream as is, so reload can only emit for errors where the
            // button is visible.
            override val reload = view.reloadClick

            init {
                view.showErrorMessage(error)
                // Wraps view.destroy in Observables.doOnDispose and registers it here, tying
                // removal of the layout to disposal of this view model.
                this += Observables.doOnDispose { view.destroy() }
            }
        }
    }

    interface View {

        val reloadClick : Observable<Unit>

        fun showErrorMessage(error: MyLibraryError)

        fun destroy()

        class Impl(private val root: ViewGroup) : View {

            // Property initializers run in declaration order, so this inflated layout must stay
            // above errorMessage and reload, which look up their views inside it.
            private val error =
                root.inflate(R.layout.view_my_library_error)

            private val errorMessage =
                error.find<TextView>(R.id.error_message)

            // Qualified as android.view.View because View here names the nested interface.
            private val reload =
                error.find<android.view.View>(R.id.reload)

            override val reloadClick = RxView.clicks(reload).map(AnyToUnit)

            init {
                root += error
            }

            // Inside this method error is the parameter, which shadows the inflated layout field.
            // Network shows a generic message with the reload button visible, while NoItemFound
            // hides the button.
            override fun showErrorMessage(error: MyLibraryError) {
                val msg = when (error) {
                    MyLibraryError.Network -> root.resources.getString(R.string.something_went_wrong)
                    MyLibraryError.NoItemFound -> root.resources.getString(R.string.library_no_items_found)
                }
                errorMessage.text = msg
                reload.visible = error == MyLibraryError.Network
            }

            override fun destroy() {
                root -= error
            }
        }
    }
}
