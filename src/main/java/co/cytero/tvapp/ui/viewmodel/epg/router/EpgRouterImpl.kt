/*
 * Handles EPG navigation. The caption dialog is added as a guided step on the activity's fragment
 * manager. The bundles and code-login screens are started from the fragment in fragmentHolder, and
 * login is started for a result.
 */
package co.cytero.tvapp.ui.viewmodel.epg.router

import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.util.FragmentHolder
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.closedCaptionSettingsDialog.ClosedCaptionSettingsDialog

class EpgRouterImpl(private val activity: FragmentActivity, private val fragmentHolder: FragmentHolder) : EpgRouter {
    override fun showClosedCaptionDialog() {
        GuidedStepSupportFragment.add(activity.supportFragmentManager, ClosedCaptionSettingsDialog())
    }

    override fun showBundles(bundleIds: List<BundleId>, productIds: List<BundleId>, channelId: EpgChannelId) {
        // Channel and id lists are passed by position, and the two null arguments leave those
        // BundleArgs.Product fields unset.
        BundlesActivity.show(
            fragmentHolder.fragment,
            BundleArgs.Product(
                bundleIds,
                null,
                productIds,
                channelId,
                null
            )
        )
    }

    override fun showAuth() {
        // Starting from the held fragment, not the activity, ties the login result to that
        // fragment under AUTHORISATION_REQ.
        AuthByCodeActivity.startForResult(
            fragment = fragmentHolder.fragment,
            code = AUTHORISATION_REQ,
            withSkipButton = true
        )
    }

    companion object {
        /**
         * Any result handler for the login screen has to compare against this value.
         */
        private const val AUTHORISATION_REQ: Int = 102
    }
}
