package co.cytero.videoapp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

@SuppressLint("CustomSplashScreen")
class PreSplashActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity finishes itself right after the hand-off. On 12 and later
        // it also installs the compat splash screen first.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            startSplashActivity()
            finish()
        } else {
            installSplashScreen()
            startSplashActivity()
            finish()
        }
    }
    private fun startSplashActivity() {
        val intent = Intent(this, SplashActivity::class.java)
        // Copies the launch intent's extras so SplashActivity receives them.
        intent.putExtras(getIntent())
        startActivity(intent)
    }
}
