/*
 * Gives each navigation method it overrides an empty body. A subclass then overrides only the
 * routes it supports, and calls to the rest do nothing. The class is abstract, so it is only used
 * through a subclass.
 */
package co.cytero.videoapp.ui

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

abstract class DefaultMainRouter : MainRouter {

    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
    }

    override fun executeBackAction() {
    }

    override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {
    }

    /**
     * Both subscription-screen overloads are no-ops here. This one takes a request code, and the
     * exception-based one does not.
     */
    override fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        videoItem: VideoItem?,
        requestCode: Int
    ) {
    }

    override fun showSubscriptionScreen(
        urlException: LoadUrlException.PaymentRequired.Bundle,
        videoItem: VideoItem?
    ) {
    }

    override fun replaceToFragment(baseFragment: BaseFragment) {
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
    }

    /**
     * No screen is started, so the origin, skip flag and request code are all dropped.
     */
    override fun showAuthScreen(from: String, showSkip: Boolean, requestCode: Int) {
    }
}
