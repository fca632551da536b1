/*
 * Handles navigation on the TV app. Playback, back, the exception-based subscription screen and
 * authentication forward to the TV MainActivity or AuthByCodeActivity. Sharing, both fragment
 * replacements, info and the list-based subscription screen have empty bodies and do nothing.
 */
package co.cytero.videoapp.ui

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

class MainRouterTVImpl(val mainActivity: MainActivity) : MainRouter {

    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }

    override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {

    }

    override fun replaceToFragment(baseFragment: BaseFragment) {

    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {

    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {

    }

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
        // Unlike the mobile router, no origin string is passed to the activity.
        mainActivity.showSubscriptionScreen(urlException, videoItem)
    }

    override fun showAuthScreen(from: String, showSkip: Boolean, requestCode: Int) {
        // Authentication uses AuthByCodeActivity. Only requestCode and showSkip reach it, and the
        // from argument is not used.
        AuthByCodeActivity.startForResult(mainActivity, requestCode, showSkip)
    }
}
