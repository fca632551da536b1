package co.cytero.tvapp.ui.viewmodel.epg.router

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId

/**
 * The screens the TV guide opens: the captions dialog, the bundles that unlock a channel and the
 * sign-in by code.
 */
interface EpgRouter {
    fun showClosedCaptionDialog()
    fun showBundles(bundleIds: List<BundleId>, productIds: List<BundleId>, channelId: EpgChannelId)
    fun showAuth()
}
