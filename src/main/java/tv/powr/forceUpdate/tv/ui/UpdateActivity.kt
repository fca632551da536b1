/*
 * Shows a TV update prompt with an update button that opens the store listing. A skip button
 * appears only when the activity was started with the skippable extra set to true. Skipping sets
 * hasShown on the holder from the app component, then opens SplashActivity and closes this screen.
 */
package tv.powr.forceUpdate.tv.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.activity.SplashActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import kotlin.properties.Delegates
import tv.powr.forceUpdate.setupForceUpdateButton
import tv.powr.forceUpdate.status.UpdateStatusHolder
import tv.powr.utils.view.scaleOnFocus

class UpdateActivity : AppCompatActivity(R.layout.tv_activity_update) {

    /**
     * These notNull delegates throw if read before onCreate assigns them.
     */
    private var explanation: TextView by Delegates.notNull()
    private var updateNow: Button by Delegates.notNull()
    private var skip: Button by Delegates.notNull()
    private var updateStatusHolder: UpdateStatusHolder by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        explanation = findViewById(R.id.explanation)
        updateNow = findViewById(R.id.update_now)
        skip = findViewById(R.id.skip)
        updateStatusHolder = CyteroApplication.getInstance().appComponent.updateStatusHolder()

        explanation.text = getString(R.string.force_update_explanation, getString(R.string.app_name))
        setupForceUpdateButton(updateNow)
        // Missing extras or a missing key both count as false, so skip stays hidden by default.
        ViewUtils.setVisible(skip, intent.extras?.getSkippable() == true)
        skip.setOnClickListener {
            // Set before leaving, so later checkForUpdateStatus calls using this holder return
            // NotNeeded.
            updateStatusHolder.hasShown = true
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        updateNow.scaleOnFocus()
        skip.scaleOnFocus()
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, so D-pad focus starts on the update button.
        updateNow.requestFocus()
    }

    companion object {

        private const val SKIPPABLE = "KEY_SKIPPABLE"

        /**
         * Callers put this bundle into the launching intent's extras, which is where onCreate
         * reads it.
         */
        fun bundles(skippable: Boolean) = bundleOf(SKIPPABLE to skippable)

        private fun Bundle.getSkippable(): Boolean = getBoolean(SKIPPABLE)
    }
}
