/*
 * Hosts the sign-in-by-code screen on TV. Launch helpers store one boolean extra on the Intent,
 * and onInit reads it back to build the view model. The view model gets its view and services from
 * the app component and is returned to the base activity as its Disposable.
 */
package co.cytero.tvapp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.tvapp.ui.activity.base.BaseActivity
import co.cytero.tvapp.ui.viewmodel.auth.AuthByCode
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

import kotlin.jvm.JvmStatic

class AuthByCodeActivity : BaseActivity(R.layout.tv_activity_user_code) {

    override fun onInit(
        activityHolder: ActivityHolder,
        component: AppComponent
    ): Disposable {
        // The view model is returned as a Disposable, so the base activity can dispose it; its
        // collaborators all come from the supplied AppComponent.
        return AuthByCode.ViewModel.Impl(
            view             = AuthByCode.View.Impl(this),
            withSkipButton   = intent.withSkipButton,
            activityHolder   = activityHolder,
            authInteractorTv = component.provideAuthHelperTv(),
            screenAnalytics  = component.screenAnalytics(),
            schedulers       = component.provideSchedulersSet()
        )
    }

    companion object {

        const val REQUEST_CODE = 102
        private const val KEY_SKIP_BUTTON = "key_skip_button"

        /**
         * Builds the launch Intent through intent(), so the skip-button extra is always set
         * explicitly.
         */
        @JvmStatic
        fun startForResult(activity: Activity, code: Int, withSkipButton: Boolean) {
            with(AuthByCodeActivity::class) {
                activity.startActivityForResult(
                    intent(activity, withSkipButton), code, null
                )
            }
        }

        /**
         * Sets the extra inline on a new Intent instead of calling intent(), so a change to one
         * launch path must be copied to the other.
         */
        @JvmStatic
        fun startForResult(fragment: Fragment, code: Int, withSkipButton: Boolean) {
            with(AuthByCodeActivity::class) {
                fragment.startActivityForResult(
                    Intent(fragment.context, AuthByCodeActivity::class.java).apply {
                        this.withSkipButton = withSkipButton
                    }, code, null
                )
            }
        }

        /**
         * The getter defaults to true, so an Intent without this extra still shows the skip
         * button.
         */
        private var Intent.withSkipButton: Boolean
            get() = getBooleanExtra(KEY_SKIP_BUTTON, true)
            set(value) { putExtra(KEY_SKIP_BUTTON, value) }

        @JvmStatic
        fun intent(context: Context, withSkipButton: Boolean) =
            Intent(context, AuthByCodeActivity::class.java).apply {
                this.withSkipButton = withSkipButton
            }

    }

}
