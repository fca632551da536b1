/*
 * Shows the library content as a page inside a leanback browse screen and wires up what the user
 * does there. onInit builds a root view model over the myLibraryContainer view. Selecting an item
 * opens movie or series details, and a long click shows a context menu. A left menu is attached
 * and opens on back press. Subscriptions are added to the root with +=, and the root is returned
 * as the Disposable that onInit hands back. Navigation on a parent MainFragment is switched off in
 * onInit and switched back on in onDestroyView.
 */
package co.cytero.tvapp.ui

import android.view.View
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.core.BaseFragment
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.MyLibraryDependencies
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenu
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenuFactory
import co.cytero.tvapp.ui.viewmodel.myLibrary.RootMyLibraryViewImpl
import co.cytero.tvapp.ui.widgets.FocusNavigationFrameLayout
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.myLibrary.MyLibraryViewModelFactory
import io.reactivex.disposables.Disposable
import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity
import tv.powr.contentDetails.seriesDetails.ui.TvSeriesDetailsActivity

class MyLibraryFragment :
    BaseFragment(R.layout.tv_fragment_my_library),
    BrowseSupportFragment.MainFragmentAdapterProvider {

    companion object {
        fun newInstance() : MyLibraryFragment{
            return MyLibraryFragment()
        }
    }

    /**
     * Created lazily on first use and then reused, so getMainFragmentAdapter hands the browse
     * fragment the same adapter instance on every call.
     */
    private val fragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*> by lazy{
        BrowseSupportFragment.MainFragmentAdapter<MyLibraryFragment>(this)
    }


    override fun onInit(view: View, fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        val menuRouter = component.provideMenuRouter()
        (parentFragment as? MainFragment)?.turnOffNavigation()

        val leftMenuFactory = LeftMenuFactory.Impl(fragmentHolder)
        val myLibraryViewModelFactory = MyLibraryViewModelFactory
            .Impl(fragmentHolder, component as MyLibraryDependencies)

        val view = ViewUtils.find<FocusNavigationFrameLayout>(view, R.id.myLibraryContainer)

        // mainFragmentAdapter here reads the overridden getMainFragmentAdapter, so the root view
        // is bound to fragmentAdapter.
        val root = myLibraryViewModelFactory
            .createRoot(RootMyLibraryViewImpl(
                view,
                mainFragmentAdapter
            ))

        root += subscribeNoErrors(root.onItemSelected) {
            openVideoItem(it)
        }

        root += subscribeNoErrors(root.onLongClick) {
            menuRouter.showMenu(ContextVideoItem(Channel.MY_LIBRARY, it))
        }

        // parentFragment must be a BaseBrowseSupportFragment here, or the hard cast throws
        // ClassCastException.
        val leftMenu = leftMenuFactory.createLeftMenu(
            LeftMenu.View.Impl(parentFragment as BaseBrowseSupportFragment),
            disableHeader = false
        )
        // Each back press opens the left menu. This subscription belongs to leftMenu, which is
        // joined to root on the next line.
        leftMenu += subscribeNoErrors(fragmentHolder.onBackPressed) {
            leftMenu.show()
        }
        root += leftMenu
        return root
    }

    private fun openVideoItem(videoItem: VideoItem) {
        // An item that is neither a movie nor a series yields null, and the early return skips
        // startActivity. A missing channel code becomes ChannelId("").
        val intent = when{
            videoItem.isMovie() -> TvMovieDetailsActivity
                .intent(requireContext(), VideoId(videoItem.uid), ChannelId(videoItem.channel?.code ?: ""))
            videoItem.isSeries() -> TvSeriesDetailsActivity
                .intent(requireContext(), VideoId(videoItem.uid), ChannelId(videoItem.channel?.code ?: ""))
            else -> null
        }
        startActivity(intent ?: return)
    }


    /**
     * Turns navigation back on before super tears the view down, undoing the turnOffNavigation
     * call made in onInit.
     */
    override fun onDestroyView() {
        (parentFragment as? MainFragment)?.turnOnNavigation()
        super.onDestroyView()
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return fragmentAdapter
    }
}
