package co.cytero.tvapp

import android.app.Activity
import android.content.Intent
import co.cytero.tvapp.ui.activity.SplashActivity

private var startedFromSplash = false

/**
 * TV screens cannot rebuild their state in a process that the system started again to restore the
 * task: nothing is initialised there until the splash screen has run. The splash screen marks the
 * process as started; any other screen created before that restarts the task from the splash
 * screen, finishes, and gets true so that it skips its own setup.
 */
fun installTaskRecreation(activity: Activity): Boolean {
    if (activity is SplashActivity) {
        startedFromSplash = true
        return false
    }
    if (startedFromSplash) return false

    activity.startActivity(
        Intent(activity, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
    activity.finish()
    return true
}
