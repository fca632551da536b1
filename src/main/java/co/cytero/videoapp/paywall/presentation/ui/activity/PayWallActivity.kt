/*
 * Shows the paywall fragment on its own screen, which is started for a result. The calling
 * activity receives whatever code reaches onPayWallResult, and a back press reports it as
 * cancelled.
 */
package co.cytero.videoapp.paywall.presentation.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.cytero.core.BaseActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.presentation.ui.fragment.PayWallFragment

@Deprecated("Not supported")
class PayWallActivity : BaseActivity(), IPayWallActivity {

    companion object {
        const val EXTRA_FROM = "paywall_extra_from"
        private const val PAY_WALL_FRAGMENT_TAG = "PAY_WALL_FRAGMENT_TAG"

        /**
         * Starts this screen for requestCode and slides it up, storing from as an extra that is
         * empty by default.
         */
        @JvmStatic
        @JvmOverloads
        fun show(activity: Activity, requestCode: Int, from: String = "") {
            val intent = Intent(activity, PayWallActivity::class.java)
                .putExtra(EXTRA_FROM, from)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_wall)

        // A recreated activity gets the tagged fragment back from the fragment manager, so adding
        // another would duplicate it.
        if (savedInstanceState == null) {
            val payWallFragment = PayWallFragment.newIntent()
            supportFragmentManager.beginTransaction().add(
                R.id.payWallContainer,
                payWallFragment,
                PAY_WALL_FRAGMENT_TAG
            ).commit()
        }
    }

    override fun onBackPressed() {
        onPayWallResult(Activity.RESULT_CANCELED)
    }

    override fun onPayWallResult(result: Int) {
        // Returns the launching intent as result data, then lets the default back handling close
        // the screen.
        setResult(result, intent)
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
