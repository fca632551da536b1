/*
 * Hosts the subscription flow. Callers open it for a result through show, which packs bundle
 * arguments and a skip-login flag into the intent. onInit unpacks them and builds the root bundle
 * over the layout's root view, and the base activity receives the returned Disposable.
 */
package tv.powr.subscription.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.tvapp.ui.viewmodel.bundles.BundleViewModelFactory
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.base.BaseActivity
import io.reactivex.disposables.Disposable
import tv.powr.subscription.ui.viewModel.RootBundleView

class SubscriptionsActivity : BaseActivity(R.layout.activity_subscriptions) {

    companion object {

        private const val KEY_ARGS = "key_args"
        private const val KEY_SKIP_LOGIN = "skip_login"

        @JvmOverloads
        fun show(activity: Activity, bundleArgs: BundleArgs, requestCode: Int, skipLogin: Boolean = false) {
            val intent = Intent(activity, SubscriptionsActivity::class.java)
            setArgs(intent, bundleArgs)
            setSkipLogin(intent, skipLogin)
            // The result reaches the caller's onActivityResult under requestCode.
            activity.startActivityForResult(intent, requestCode, null)
        }

        private fun setArgs(intent: Intent, value: BundleArgs?) {
            // The cast makes Kotlin pick the Parcelable overload of putExtra.
            intent.putExtra(KEY_ARGS, value as Parcelable?)
        }

        private fun getArgs(intent: Intent): BundleArgs? {
            // Returns null if the extra is absent or is not a BundleArgs.
            return intent.getParcelableExtra<Parcelable>(KEY_ARGS) as? BundleArgs
        }

        private fun setSkipLogin(intent: Intent, value: Boolean) {
            intent.putExtra(KEY_SKIP_LOGIN, value)
        }

        private fun getSkipLogin(intent: Intent): Boolean {
            // Returns false when show was not used to set the flag.
            return intent.getBooleanExtra(KEY_SKIP_LOGIN, false)
        }
    }

    override fun onInit(
        activityHolder: ActivityHolder,
        component: AppComponent
    ): Disposable {
        // The component cast throws ClassCastException if the component does not implement
        // BundleDependencies.
        return BundleViewModelFactory.Impl(
            args = getArgs(intent),
            skipLogin = getSkipLogin(intent),
            activityHolder = activityHolder,
            dependencies = component as BundleDependencies
        ).createRootBundle(
            view = RootBundleView(findViewById(R.id.root_view), activityHolder)
        )
    }
}
