/*
 * Shows the details of a live event that is not yet active, given its uid and channel code from
 * the Intent. The details fragment finds this activity's MainRouter through IRouterActivity. Only
 * back, play and bundle-subscription requests do anything; the other routes are empty. Playing
 * starts the video activity and closes this one. A payment-required error can open BundlesActivity
 * if the bundle delegate allows it.
 */
package co.cytero.tvapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.LoadUrlException
import co.cytero.core.analytics.FailedReason
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.base.NonRecoverableActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

import tv.powr.liveevent.tv.ui.LiveEventDetailsFragment

class InactiveLiveEventActivity : NonRecoverableActivity(R.layout.tv_activity_inactive_live_event),
    IRouterActivity<MainRouter> {

    /**
     * These lazy properties are resolved from the application singleton's component on first use,
     * not at construction.
     */
    private val bundleTvDelegate by lazy {
        CyteroApplication.getInstance().appComponent.provideBundleTvDelegate()
    }
    private val cacheRepository: ICacheRepository by lazy { CyteroApplication.getInstance().appComponent.provideCacheRepository() }
    private val playbackAnalytics: PlaybackAnalytics by lazy { CyteroApplication.getInstance().appComponent.providePlaybackAnalytics() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the task is being recreated, no fragment is added and the rest of setup is skipped.
        if (isTaskRecreating) {
            return
        }

        // If either extra is missing, onCreate returns and the container stays empty.
        val liveEventUid = intent.getStringExtra(KEY_LIVE_EVENT_UID) ?: return
        val channelCode = intent.getStringExtra(KEY_CHANNEL_CODE) ?: return

        // commitAllowingStateLoss lets the transaction commit even if state has already been
        // saved, at the risk of losing this fragment change.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.screen_container,
                LiveEventDetailsFragment.newInstance(
                    videoId = liveEventUid,
                    channelId = channelCode
                ),
                null
            )
            .commitAllowingStateLoss()
    }

    override fun getRouter(): MainRouter = router

    /**
     * The back action finishes the activity. Play and the bundle-exception subscription route
     * delegate to this activity, and every other route is a no-op.
     */
    private val router = object : MainRouter {

        override fun executeBackAction() = finish()

        override fun replaceToFragment(baseFragment: BaseFragment) {}
        override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {}
        override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {}
        override fun playLiveEvent(videoItem: VideoItem, channel: Channel) = playVideo(channel, videoItem)
        override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {}

        override fun showSubscriptionScreen(
            urlException: LoadUrlException.PaymentRequired.Bundle,
            videoItem: VideoItem?
        ) = this@InactiveLiveEventActivity.showSubscriptionScreen(urlException, videoItem)

        override fun showSubscriptionScreen(
            bundleIds: List<BundleId>,
            productIds: List<BundleId>,
            channelId: String,
            videoItem: VideoItem?,
            requestCode: Int
        ) {}

        override fun showAuthScreen(from: String, showSkip: Boolean, requestCode: Int) {}

    }

    private fun showSubscriptionScreen(
        urlException: LoadUrlException.PaymentRequired.Bundle,
        videoItem: VideoItem?
    ) {
        // Picks the title passed to the bundle screen: a movie or live event uses its own title,
        // an episode uses its series title, and anything else, including a null item, gives null.
        val contentTitle = when {
            videoItem?.isMovie == true || videoItem?.isLiveEvent == true -> videoItem.title
            videoItem?.isEpisode == true -> videoItem.seriesData?.title
            else -> null
        }

        // If the delegate cannot handle bundled-video errors, nothing is shown and the user stays
        // on this screen.
        if (bundleTvDelegate.canHandleBundledVideoError()) {
            BundlesActivity.show(
                this,
                BundleArgs.Product(
                    bundleIds = urlException.bundleIds,
                    recommendedBundleId = urlException.recommendedBundleId,
                    productIds = urlException.productIds,
                    playableId = urlException.playableId,
                    metadata = ContentMetadata(contentTitle)
                )
            )
        }
    }

    private fun playVideo(channel: Channel, videoItem: VideoItem) {
        // The access-type match ignores case. When it matches and the session is anonymous, a
        // PRIVATE failure is recorded, but playback still starts below.
        if ("requires login".equals(videoItem.accessType, true) && Session.getInstance().isAnonymous) {
            playbackAnalytics.trackVideoFailed(videoItem, channel, FailedReason.PRIVATE)
        }
        startVideoActivity(channel, videoItem)
    }

    /**
     * The player is started with the video uid and channel id as extras. This activity then
     * finishes, so back from the player does not return to it.
     */
    private fun startVideoActivity(channel: Channel, videoItem: VideoItem) {
        val intent = Intent(this, VideoExampleActivity::class.java)
        intent.putExtra("videoUid", videoItem.uid)
        intent.putExtra("channelId", channel.channelId)
        startActivity(intent)
        finish()
    }

    companion object {

        const val KEY_LIVE_EVENT_UID = "extra_live_event_uid"
        const val KEY_CHANNEL_CODE = "extra_channel_code"

        fun show(context: Context, videoUid: String, channelCode: String) {
            context.startActivity(createIntent(context, videoUid, channelCode))
        }

        /**
         * Both extras are always set here, which satisfies the two early-return checks in
         * onCreate.
         */
        fun createIntent(context: Context, videoUid: String, channelCode: String) =
            Intent(context, InactiveLiveEventActivity::class.java).apply {
                putExtra(KEY_LIVE_EVENT_UID, videoUid)
                putExtra(KEY_CHANNEL_CODE, channelCode)
            }

    }

}
