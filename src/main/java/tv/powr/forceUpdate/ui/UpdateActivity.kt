/*
 * Shows a forced-update screen with an explanation built from the app name, an update button wired
 * by setupForceUpdateButton, and an optional skip button. Whether skip appears comes from the
 * launching intent's extras, which bundles() builds. Skipping sets hasShown, starts the splash
 * screen with the same extras and finishes this screen.
 */
package tv.powr.forceUpdate.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R
import co.cytero.videoapp.SplashActivity
import co.cytero.videoapp.CyteroApplication
import kotlin.properties.Delegates.notNull
import tv.powr.forceUpdate.setupForceUpdateButton
import tv.powr.forceUpdate.status.UpdateStatusHolder

class UpdateActivity : AppCompatActivity(R.layout.activity_update) {

	/**
	 * Delegated by notNull, so reading these before onCreate assigns them throws.
	 */
	private var explanation: TextView by notNull()
	private var updateNow: Button by notNull()
	private var skip: Button by notNull()
	private var updateStatusHolder: UpdateStatusHolder by notNull()


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		explanation = findViewById(R.id.explanation)
		updateNow = findViewById(R.id.update_now)
		skip = findViewById(R.id.skip)

		updateStatusHolder = CyteroApplication.getInstance()
			.appComponent
			.updateStatusHolder()

		explanation.text = getString(R.string.force_update_explanation, getString(R.string.app_name))

		setupForceUpdateButton(updateNow)

		// With no extras, skip stays hidden.
		ViewUtils.setVisible(skip, intent?.extras?.getSkippable() ?: false)

		skip.setOnClickListener {
			updateStatusHolder.hasShown = true
			startActivity(
				Intent(this, SplashActivity::class.java).apply {
					// Forwarding the extras also forwards the skippable flag.
					intent?.extras?.let {
						putExtras(it)
					}
				}
			)
			finish()
		}
	}

	companion object {
		private const val SKIPPABLE = "KEY_SKIPPABLE"

		fun bundles(skippable: Boolean): Bundle = bundleOf(SKIPPABLE to skippable)

		/**
		 * getBoolean yields false when the key is absent.
		 */
		private fun Bundle.getSkippable(): Boolean = getBoolean(SKIPPABLE)
	}
}
