/*
 * Hosts the library screen. On init it builds the view model root from the fragment holder and the
 * app component, binds the root to the container view, and forwards each item the root emits as
 * selected to the activity.
 */
package co.cytero.videoapp.ui.fragment.myLibrary

import android.view.View

import co.cytero.core.BaseFragment
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.MyLibraryDependencies
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.MyLibraryViewModelFactory
import co.cytero.videoapp.ui.viewmodel.myLibrary.RootMyLibrary

import io.reactivex.disposables.Disposable

class MyLibraryFragment : BaseFragment(R.layout.fragment_my_library) {

    /**
     * The host activity implements this to receive picked videos; if it does not, selections are
     * ignored.
     */
    interface OnMyLibraryItemSelected {
        fun onMyLibraryItemSelected(videoItem: VideoItem)
    }

    override fun onInit(view: View, fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        return MyLibraryViewModelFactory.Impl(
                fragmentHolder,
                component as MyLibraryDependencies
        )
                .createRoot(
                        RootMyLibrary.View.Impl(
                                view.find(R.id.myLibraryContainer)
                        )
                )
                .also {
                    // Selected items are forwarded to the hosting activity, if it listens for them
                    it += it.onItemSelected.subscribeNoErrors {
                        (activity as? OnMyLibraryItemSelected)?.onMyLibraryItemSelected(it)
                    }
                }
    }

    companion object {
        fun newInstance() = MyLibraryFragment()
    }
}
