/*
 * Hosts the EPG screen as a leanback main fragment. onInit binds the ad view provider to the
 * player view and builds the playback and view-model factories. It then creates the root view
 * model, wired to the motion layout, the browse fragment in frame_container and this fragment's
 * main adapter. The returned view model stands for the view's lifetime, and disposing it also
 * disposes both factories.
 */
package co.cytero.tvapp.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.media3.ui.PlayerView
import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.tvapp.ui.BaseBrowseSupportFragment
import co.cytero.tvapp.ui.closedCaptionSettingsDialog.ClosedCaptionDialogComponentFactory
import co.cytero.tvapp.ui.viewmodel.epg.EpgRoot
import co.cytero.tvapp.ui.viewmodel.epg.EpgViewModelFactory
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory
import io.reactivex.disposables.Disposable

class EpgFragment : BaseFragment(R.layout.tv_fragment_epg), BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Holds one adapter per view; it is cleared in onDestroyView and rebuilt on the next request.
     */
    private var fragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*>? = null

    /**
     * A missing EPG_ID argument becomes an empty epgId, and the frame_container lookup gives null
     * when that fragment is not a BaseBrowseSupportFragment.
     */
    override fun onInit(view: View, fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        // bind
        component.provideBindableAdViewProviderWrapper()
            .bind(view.findViewById<PlayerView>(R.id.player))

        // playback
        val playbackFactory = PlaybackFactory.Impl(component)
        // the captions dialog (EpgRouter) sets the captions of this player
        ClosedCaptionDialogComponentFactory.dependAndGet(playbackFactory.captionSettingsService())

        // view model
        val viewModelFactory = EpgViewModelFactory.Impl(
            activity = requireActivity(),
            fragmentHolder = fragmentHolder,
            component = component,
            playbackFactory = playbackFactory,
            epgId = arguments?.getString(EPG_ID, "") ?: ""
        )

        // view
        val viewModel = viewModelFactory.createRootViewModel(
            view = EpgRoot.View.Impl(
                motion = view.find(R.id.epg_root),
                fragment = requireActivity().supportFragmentManager.findFragmentById(R.id.frame_container) as? BaseBrowseSupportFragment,
                fragmentHolder = fragmentHolder,
                fragmentAdapter = getMainFragmentAdapter()
            )
        )

        // dispose
        viewModel += Observables.doOnDispose {
            // Runs when the view model is disposed; the view-model factory was built from
            // playbackFactory, so it is released first.
            viewModelFactory.dispose()
            playbackFactory.dispose()
        }

        return viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentAdapter = null
    }

    /**
     * Returns the cached adapter, or wraps this fragment in a new one and caches it, so the browse
     * fragment and onInit share one instance.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> =
        fragmentAdapter ?:
        BrowseSupportFragment
            .MainFragmentAdapter<Fragment>(this)
            .also { fragmentAdapter = it }


    companion object {

        private const val EPG_ID = "EPG_ID_ARG"

        fun newInstance(epgId: String): EpgFragment =
            EpgFragment().apply {
                arguments = Bundle().also {
                    it.putString(EPG_ID, epgId)
                }
            }

    }
}
