/*
 * Hosts the search screen, with its layout passed to the base fragment constructor and its
 * behaviour built in onInit. onInit builds a SearchViewModelFactory from the AppComponent and the
 * FragmentHolder's configuration-change and visibility sources. It then creates the search root
 * over this fragment's view and returns the resulting Disposable to the base class. Back clicks
 * and chosen results go to the hosting activity through optional callback interfaces.
 */
package co.cytero.videoapp.ui.fragment

import android.view.View
import android.view.ViewGroup
import co.cytero.core.BaseFragment
import co.cytero.core.api.model.Channel
import co.cytero.core.util.FragmentHolder
import co.cytero.core.ui.viewmodel.search.SearchViewModelFactory
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.viewmodel.search.SearchQueryPanelImpl
import co.cytero.videoapp.ui.viewmodel.search.SearchRootViewImpl
import io.reactivex.disposables.Disposable

class SearchFragment : BaseFragment(R.layout.fragment_search)
{
    /**
     * The host activity implements this. A host that does not is reached through a safe cast, so
     * the back click is then ignored.
     */
    interface OnSearchCallback
    {
        fun onSearchCloseClicked()
    }

    override fun onInit(view: View, fragmentHolder: FragmentHolder,component: AppComponent): Disposable
    {
        // The component must also implement SearchDependencies, or this cast throws
        // ClassCastException.
        val searchDependencies = component as SearchDependencies

        val searchViewModelFactory = SearchViewModelFactory.Impl(searchDependencies,
                fragmentHolder.onConfigurationChange,
                fragmentHolder.visibility,
                SearchQueryPanelImpl.ViewModelFactoryImpl(searchDependencies))

        // The root of fragment_search must be a ViewGroup for this cast. Movies and series go to
        // onMovieSelected, live events go to onLiveEventSelected, and any other item goes to
        // onChannelSelected with a null first argument. All three routes are tagged
        // Channel.SEARCH.
        return searchViewModelFactory.createSearchRoot(SearchRootViewImpl(view as ViewGroup),
                onBackClicked =
                {
                    (activity as? OnSearchCallback)?.onSearchCloseClicked()
                },
                onSearchSelectedItem =
                { video ->
                    if (video.isMovie || video.isSeries)
                    {
                        (activity as? ChannelSelectedListener)?.onMovieSelected(Channel.SEARCH, video)
                    }
                    else if (video.isLiveEvent)
                    {
                        (activity as? ChannelSelectedListener)?.onLiveEventSelected(Channel.SEARCH, video)
                    }
                    else
                    {
                        (activity as? ChannelSelectedListener)?.onChannelSelected(null, Channel.SEARCH, video)
                    }
                })
    }
}
