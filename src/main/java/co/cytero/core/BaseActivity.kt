/*
 * Base for app activities that injects dependencies after super.onCreate and, unless
 * isVisibleSystemNavigationBar is true, keeps the system UI hidden. It also reports orientation
 * changes to IOrientationRepository and hands activity results on to the fragments that implement
 * ActivityResultCallback.
 */
package co.cytero.core

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.cytero.core.ui.ActivityResultCallback
import co.cytero.core.util.hideSystemUiForListener
import co.cytero.core.util.hideSystemUiForResume
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.IOrientationRepository
import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var orientationRepository: IOrientationRepository

    /**
     * If value is true, the system navigation bar will be displayed.
     */
    var isVisibleSystemNavigationBar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)

        // The flag is read in onCreate, so a subclass must set it to true before super.onCreate
        // runs, or the listener is still installed.
        if (!isVisibleSystemNavigationBar) {
            window.decorView.setOnSystemUiVisibilityChangeListener {
                window.hideSystemUiForListener()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isVisibleSystemNavigationBar) {
            // Runs on every resume, not only the first, so hiding is applied again each time the
            // activity returns to the foreground.
            window.hideSystemUiForResume()
        }
    }

    /**
     * Acts on the activity's current intent and does nothing when that intent is null; keys that
     * are absent are simply ignored.
     */
    fun removeExtras(vararg keys: String) {
        val intent = intent
        if (intent != null) {
            for (key in keys) {
                intent.removeExtra(key)
            }
        }
    }

    /**
     * Changes only the given Bundle, not the activity's intent.
     */
    fun removeExtras(extras: Bundle, vararg keys: String) {
        for (key in keys) {
            extras.remove(key)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs only for configuration changes the activity handles itself; if the activity is
        // recreated instead, this is not called.
        orientationRepository.setOrientation(newConfig.orientation)
    }

    /**
     * Handle activity result
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only fragments held directly by supportFragmentManager are checked, so nested child
        // fragments do not get the result from here.
        supportFragmentManager.fragments.forEach {
            if (it is ActivityResultCallback) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
