package co.cytero.videoapp.ui

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

/**
 * The routes of the main screens. MainRouterMobileImpl and MainRouterTVImpl implement it for each
 * platform; DefaultMainRouter leaves every route empty.
 */
interface MainRouter : IRouter {

    fun playLiveEvent(videoItem: VideoItem, channel: Channel)

    fun executeBackAction()

    fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem)

    /**
     * The bundles that unlock channelId; the result comes back under requestCode.
     */
    fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        videoItem: VideoItem?,
        requestCode: Int
    )

    fun showSubscriptionScreen(
        urlException: LoadUrlException.PaymentRequired.Bundle,
        videoItem: VideoItem?
    )

    fun replaceToFragment(baseFragment: BaseFragment)

    fun replaceToFragment(baseDialogFragment: BaseDialogFragment)

    fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem)

    fun showAuthScreen(from: String, showSkip: Boolean, requestCode: Int)
}
