/*
 * Opens the bundle screens on TV. The companion puts BundleArgs and a skip-login flag on an
 * Intent, and onInit reads them back. A factory built from these values and the app component then
 * creates the root bundle. That root bundle is attached to the screen_container view and returned
 * as the activity's Disposable.
 */
package co.cytero.tvapp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.activity.base.BaseActivity
import co.cytero.tvapp.ui.viewmodel.bundles.BundleViewModelFactory
import co.cytero.tvapp.ui.viewmodel.bundles.RootBundle
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

class BundlesActivity : BaseActivity(R.layout.tv_activity_bundle) {

    override fun onInit(
        activityHolder: ActivityHolder,
        component: AppComponent
    ): Disposable {

        // The component is cast to BundleDependencies, so a component that does not implement it
        // throws ClassCastException here.
        return BundleViewModelFactory.Impl(
            args          = intent.args,
            activityHolder= activityHolder,
            skipLogin     = intent.skipLogin,
            dependencies  = component as BundleDependencies
        ).createRootBundle(RootBundle.View.Impl(ViewUtils.find<ViewGroup>(this, R.id.screen_container)))
    }

    companion object {
        const val REQUEST_CODE = 101
        private const val KEY_ARGS = "key_args"
        private const val KEY_SKIP_LOGIN = "key_skip_login"


        /**
         * Always uses REQUEST_CODE and sets no skip-login extra, so skipLogin reads as false for
         * screens opened this way.
         */
        fun show(activity: Activity, bundleArgs: BundleArgs) {
            activity.startActivityForResult(
                Intent(activity, BundlesActivity::class.java).apply { args = bundleArgs },
                REQUEST_CODE, null
            )
        }

        fun show(fragment: Fragment, bundleArgs: BundleArgs) {
            fragment.startActivityForResult(
                Intent(fragment.context, BundlesActivity::class.java).apply { args = bundleArgs },
                REQUEST_CODE, null
            )
        }

        /**
         * Returns an Intent without starting it and is the only helper that sets skipLogin,
         * leaving the caller to pick how and with what request code to launch.
         */
        fun intent(context: Context, bundleArgs: BundleArgs, skipLogin: Boolean) =
            Intent(context, BundlesActivity::class.java).apply {
                args = bundleArgs
                this.skipLogin = skipLogin
            }

        /**
         * Returns null when the extra is missing or is a Parcelable of another type, because the
         * cast is a safe cast.
         */
        private var Intent.args : BundleArgs?
            get() = getParcelableExtra<Parcelable>(KEY_ARGS) as? BundleArgs
            set(value) { putExtra(KEY_ARGS, value) }

        /**
         * Defaults to false when the extra is absent.
         */
        private var Intent.skipLogin : Boolean
            get() = getBooleanExtra(KEY_SKIP_LOGIN, false)
            set(value) { putExtra(KEY_SKIP_LOGIN, value) }
    }


}
