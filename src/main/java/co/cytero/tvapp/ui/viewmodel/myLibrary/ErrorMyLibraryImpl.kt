/*
 * Shows the TV error screen for the library: the constructor inflates the error layout and adds it
 * to root, showErrorMessage fills its text from the error kind, and destroy removes it again.
 * reloadClick never emits, so this view offers no reload action.
 */
package co.cytero.tvapp.ui.viewmodel.myLibrary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.ErrorMyLibrary
import co.cytero.videoapp.ui.viewmodel.myLibrary.RootMyLibrary.ViewModel.MyLibraryError
import io.reactivex.Observable

class ErrorMyLibraryImpl(private val root: ViewGroup) : ErrorMyLibrary.View {

    private val error: View = root.inflate(R.layout.tv_error, false)
    private val errorMessage: TextView = error.find(R.id.error_message)
    override val reloadClick: Observable<Unit> = Observable.empty()

    init {
        root.addView(error)
    }

    override fun showErrorMessage(error: MyLibraryError) {
        // The when is an expression with no else branch, so every error kind needs its own branch
        // here.
        errorMessage.text = when (error) {
            MyLibraryError.Network -> root.resources.getString(R.string.something_went_wrong)
            MyLibraryError.NoItemFound -> root.resources.getString(R.string.library_no_items_found)
        }
    }

    override fun destroy() {
        root.removeView(error)
    }
}
