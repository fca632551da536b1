/*
 * Hosts the live channel info layout. onInit builds the info view from the horizontal_info_lt
 * container, takes the repository and schedulers from the component, and returns the view model as
 * the Disposable result. The channel is identified by the EPG_ID and VIDEO_ITEM_UID arguments.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import io.reactivex.disposables.Disposable

class LiveChannelInfoFragment: BaseFragment(R.layout.dialog_live_channel_info) {

    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle): LiveChannelInfoFragment {
            val fragment =  LiveChannelInfoFragment()

            // Copying the extras into a fresh Bundle keeps the fragment's arguments separate from
            // the caller's bundle object.
            val args = Bundle()
            args.putAll(extras)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInit(view: View, fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        val rootViewGroup = view.find<ViewGroup>(R.id.horizontal_info_lt)
        val infoView = LiveChannelInfoDialog.View.Impl(rootViewGroup)

        val epgRepository = component.provideEpgRepository()
        val schedulersSet = component.provideSchedulersSet()
        // A missing argument bundle or key falls back to an empty string, which is passed to the
        // repository like any other id.
        val epgId = arguments?.getString("EPG_ID") ?: ""
        val videoItemUid = arguments?.getString("VIDEO_ITEM_UID") ?: ""

        // VIDEO_ITEM_UID is what serves as the channel id for the lookup.
        return LiveChannelInfoDialog.ViewModel.Impl(
                infoView,
                epgRepository,
                schedulersSet,
                epgId = epgId,
                channelId = videoItemUid
        )
    }
}
