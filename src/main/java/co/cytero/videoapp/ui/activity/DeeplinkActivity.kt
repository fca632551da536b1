/*
 * Forwards any incoming launch to SplashActivity with its extras and data URI, then finishes so
 * this activity never shows a screen.
 */
package co.cytero.videoapp.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import co.cytero.videoapp.SplashActivity

class DeeplinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.let { fromIntent ->
            Intent(this, SplashActivity::class.java).also {
                // Missing extras become an empty Bundle.
                it.putExtras(fromIntent.extras ?: Bundle())
                it.data = fromIntent.data
                startActivity(it)
            }
        }
        finish()
        super.onCreate(savedInstanceState)
    }
}
