/*
 * Handles navigation on the mobile app by forwarding to MainActivity. Some calls go to the
 * activity's own methods. Fragments are swapped into R.id.fragment or shown as dialogs. The info
 * and email-auth screens are started as activities for a result. The cache repository is injected
 * at construction, and showInfo stores the video item there before the intent is sent.
 */
package co.cytero.videoapp.ui

import android.content.Intent
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.util.ShareUrlHelper
import javax.inject.Inject

class MainRouterMobileImpl(val mainActivity: MainActivity) : MainRouter {

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    init {
        // Injection runs in init because showInfo reads the lateinit mCacheRepository, and reading
        // it before injection throws.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }

    override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {
        ShareUrlHelper.shareLiveEvent(fragment, channel, videoItem)
    }

    override fun replaceToFragment(baseFragment: BaseFragment) {
        // The replace goes on the back stack under the fragment's class name, so a back press
        // undoes it and restores the previous fragment.
        mainActivity.supportFragmentManager
            .beginTransaction()
            .addToBackStack(baseFragment.javaClass.name)
            .replace(R.id.fragment, baseFragment)
            .commit()
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
        // The dialog's class name is used as its fragment-manager tag.
        baseDialogFragment.show(mainActivity.supportFragmentManager, baseDialogFragment.javaClass.name)
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
        // The intent carries only the uid, so the full item is put into the cache repository
        // before launch.
        mCacheRepository.putItem(videoItem)
        val intent = Intent(mainActivity, InfoActivity::class.java)
        intent.putExtra("VIDEO_ITEM_UID", videoItem.uid)
        // A Playlist's baseId goes under PLAYLIST_ID and a Channel's under CHANNEL_ID. Any other
        // VideoGroup adds neither extra.
        if (videoGroup is Playlist) {
            intent.putExtra("PLAYLIST_ID", videoGroup.baseId)
        } else if (videoGroup is Channel) {
            intent.putExtra("CHANNEL_ID", videoGroup.baseId)
        }

        mainActivity.onShowInfoClicked()
        // The request code is fixed here, while showAuthScreen takes its request code from the
        // caller.
        mainActivity.startActivityForResult(intent, 1095)
        mainActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)
    }

    override fun showSubscriptionScreen(urlException: LoadUrlException.PaymentRequired.Bundle, videoItem: VideoItem?) {
        mainActivity.showSubscriptionScreen(urlException, videoItem, "from_live_event_inactive")
    }

    override fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        videoItem: VideoItem?,
        requestCode: Int
    ) {
        // channelId and requestCode pass through with a fixed origin tag. videoItem is not
        // forwarded.
        mainActivity.showSubscriptionScreen(
            bundleIds,
            productIds,
            channelId,
            "from_channel_item",
            requestCode
        )
    }

    override fun showAuthScreen(from: String, showSkip: Boolean, requestCode: Int) {
        // IGNORE_PROFILE_INFO is always true. Only the origin and the skip flag vary with the
        // arguments.
        val intent = Intent(mainActivity, EmailAuthActivity::class.java).apply {
            putExtra("IGNORE_PROFILE_INFO", true)
            putExtra("extra_from", from)
            putExtra("EXTRA_SHOW_SKIP_BUTTON", showSkip)
        }
        mainActivity.startActivityForResult(intent, requestCode)
    }
}
