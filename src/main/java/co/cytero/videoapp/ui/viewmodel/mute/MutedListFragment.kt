/*
 * Builds the screen when BaseFragment calls onInit. A MutedListFactory made from the fragment
 * holder and app component creates the root view model over a MutedListRootView that wraps this
 * fragment's layout. The returned Disposable owns the root and the factory.
 */
package co.cytero.videoapp.ui.viewmodel.mute

import android.view.View
import android.view.ViewGroup
import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.mute.di.MuteDependencies
import co.cytero.videoapp.ui.viewmodel.mute.di.MutedListFactory
import io.reactivex.disposables.Disposable

class MutedListFragment : BaseFragment(R.layout.view_muted_list) {
    override fun onInit(
        view: View,
        fragmentHolder: FragmentHolder,
        component: AppComponent
    ): Disposable {
        // The cast throws ClassCastException unless the app component also implements
        // MuteDependencies.
        val factory = MutedListFactory.Impl(fragmentHolder, component as MuteDependencies)
        return factory.createRoot(MutedListRootView(view as ViewGroup)).apply {
            // The factory is disposed together with the root view model
            this += factory
        }
    }

    companion object {
        fun newInstance(): MutedListFragment {
            return MutedListFragment()
        }
    }
}
