/*
 * Base for screens that restart the app when the session changes. isTaskRecreating records the
 * result of installTaskRecreation for subclasses. While an activity is resumed, it registers an
 * AppSessionManager listener that rebuilds the app component, finishes the task affinity and
 * restarts at SplashActivity. onPause clears that listener, so only the foreground screen reacts.
 */
package co.cytero.tvapp.ui.activity.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import co.cytero.tvapp.installTaskRecreation
import co.cytero.tvapp.core.app.AppSessionManager
import co.cytero.tvapp.ui.activity.SplashActivity
import co.cytero.videoapp.CyteroApplication

/**
 *  Base screen layout
 */
@SuppressLint("Registered")
abstract class NonRecoverableActivity(@LayoutRes layout: Int) : FragmentActivity(layout) {
    protected var isTaskRecreating: Boolean = false
        private set

    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    private val appSessionManager: AppSessionManager by lazy {
        AppSessionManager.get(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate, so it is already available when a subclass reads
        // it after calling super.
        isTaskRecreating = installTaskRecreation(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        appSessionManager.setListener {
            // The component is rebuilt before the new SplashActivity is started, so that
            // activity's onCreate reads the new component.
            CyteroApplication.getInstance().recreateComponent()

            finishAffinity()
            startActivity(
                Intent(this, SplashActivity::class.java)
            )
        }
    }

    override fun onPause() {
        super.onPause()

        appSessionManager.setListener(null)
    }
}
