/*
 * Shows a TV prompt offering ad-free access and returns the choice to the caller as a RESULT_OK
 * intent with a boolean skip extra. On creation it binds both buttons, records the current time in
 * the interval repository and presets the result to skip, so leaving without pressing a button
 * still reads as skip. Continue finishes with false and the other button with true.
 */
package tv.powr.adsFree.ui.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository
import tv.powr.utils.view.scaleOnFocus
import java.util.Date

class AdsFreePromptActivity : AppCompatActivity(R.layout.tv_ads_free_prompt) {

    private lateinit var continueButton: Button
    private lateinit var latterButton: Button

    /**
     * Resolved from the application component on first use, which happens in onCreate.
     */
    private val adsFreeRequestIntervalRepository: AdsFreeRequestIntervalRepository by lazy {
        CyteroApplication.getInstance().getAppComponent().provideAdsFreeRequestIntervalRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        setupListeners()
        // Runs on every creation, so a recreated activity saves a new timestamp.
        updateLastAccessDate()
        setResult(true)
    }

    private fun initViews() {
        continueButton = findViewById(R.id.continue_button)
        latterButton = findViewById(R.id.skip)

        // Apply focus animations
        continueButton.scaleOnFocus()
        latterButton.scaleOnFocus()
    }

    private fun setupListeners() {
        continueButton.setOnClickListener {
            finishWithSkipResult(false)
        }

        latterButton.setOnClickListener {
            finishWithSkipResult(true)
        }
    }

    private fun updateLastAccessDate() {
        adsFreeRequestIntervalRepository.saveRequestTimestamp(Date())
    }

    /**
     * Overloads the framework setResult; the inner call resolves to Activity.setResult(int,
     * Intent) by its argument types.
     */
    private fun setResult(skip: Boolean) {
        val intent = Intent().apply {
            putExtra(SKIP_KEY, skip)
        }
        setResult(Activity.RESULT_OK, intent)
    }

    private fun finishWithSkipResult(skip: Boolean) {
        setResult(skip)
        finish()
    }

    companion object {
        const val SKIP_KEY = "skip"
    }
}
