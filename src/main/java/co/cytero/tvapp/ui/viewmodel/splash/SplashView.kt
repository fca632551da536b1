/*
 * Carries out the splash screen's visible effects on a FragmentActivity: it picks the background
 * or banner at construction, exposes consent-dialog visibility as an Observable, starts the main
 * or update activity, and shows the Didomi consent UI and error alerts. Both navigation methods
 * finish the splash activity after starting the next one. Construction looks up views, so the
 * activity's layout must already be set.
 */
package co.cytero.tvapp.ui.viewmodel.splash

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import co.cytero.core.CoreApplication
import co.cytero.tvapp.ui.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.AlertHelper
import io.didomi.sdk.Didomi
import io.reactivex.Observable
import tv.powr.forceUpdate.tv.ui.UpdateActivity
import tv.powr.privacy.didomi.registerConsentVisibilityListener

interface SplashView {

    class Impl(private val activity: FragmentActivity) : SplashView {

        init {
            // The config flag chooses between a full-screen background on root_view and the
            // welcome logo in the banner image; only one of them is applied.
            if (CoreApplication.config.settings.showTvSplashBackground) activity.findViewById<View>(R.id.root_view)
                .setBackgroundResource(R.drawable.tv_splash_screen)
            else activity.findViewById<ImageView>(R.id.splash_screen_banner_image)
                .setImageResource(R.drawable.welcome_logo)
        }

        override fun consentVisibilityChanges(): Observable<Boolean> = registerConsentVisibilityListener()

        override fun showMainScreen() {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }

        override fun showDidomiConsent() {
            Didomi.getInstance().setupUI(activity)
        }

        override fun showForceUpdateScreen(skippable: Boolean) {
            activity.startActivity(
                Intent(activity, UpdateActivity::class.java).apply {
                    // The skippable choice reaches UpdateActivity through the extras built by its
                    // bundles helper.
                    putExtras(UpdateActivity.bundles(skippable))
                }
            )
            activity.finish()
        }

        override fun showError(@StringRes messageId: Int) {
            AlertHelper.showRequestError(activity, messageId)
        }
    }

    fun consentVisibilityChanges(): Observable<Boolean>

    fun showMainScreen()

    fun showDidomiConsent()

    fun showForceUpdateScreen(skippable: Boolean)

    fun showError(@StringRes messageId: Int)
}
