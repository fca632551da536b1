/*
 * Hosts the user profile screen: it reads two boolean flags from its launch intent, passes them to
 * UserInfoFragment on first creation, and hides the action bar outside portrait. It also provides
 * the router, lazily building a private one that shows dialog fragments and triggers back
 * navigation through this activity. The router holds the activity only between onResume and
 * onPause, so navigation requests made while paused are dropped.
 */
package co.cytero.videoapp.ui.userinfo.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.DefaultMainRouter
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseDialogFragment

class UserInfoActivity : AppCompatActivity(R.layout.activity_user_info), IRouterActivity<MainRouter> {

    private lateinit var backButton: ImageButton
    private lateinit var actionBar: ViewGroup

    private var router: BackportedPresenterRouter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton = findViewById(R.id.back_button)
        actionBar = findViewById(R.id.action_bar)
        changeActionBarVisibility(resources.configuration)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and a second replace would swap in a fresh instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, UserInfoFragment.newInstance(
                    intent.getBooleanExtra(KEY_SIGN_UP_SUCCESS, false),
                    intent.getBooleanExtra(KEY_SHOW_NOTIFICATION_DIALOG, false)
                ))
                .commit()
        }
        backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        router?.activity = this
    }

    override fun onPause() {
        // Cleared before super.onPause, so dialog shows and back actions are ignored while the
        // activity is not in the foreground.
        router?.activity = null
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        router = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeActionBarVisibility(newConfig)
    }

    private fun changeActionBarVisibility(config: Configuration) {
        // hide UI when @config is not in portrait
        actionBar.visibility = if (config.orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
    }

    companion object {
        const val KEY_SIGN_UP_SUCCESS = "KEY_SIGN_UP_SUCCESS"
        const val KEY_SHOW_NOTIFICATION_DIALOG = "KEY_SHOW_NOTIFICATION_DIALOG"
    }

    /**
     * Creates one router per activity and caches it; once onDestroy nulls the field, a later call
     * builds a new one.
     */
    override fun getRouter(): MainRouter {
        var tmp = router
        if (tmp == null) tmp = BackportedPresenterRouter(this).also { router = it }
        return tmp
    }

    /**
     * Turns router calls into fragment-manager and back-dispatcher actions on the attached
     * activity, doing nothing while activity is null.
     */
    private class BackportedPresenterRouter(var activity: AppCompatActivity?) : DefaultMainRouter() {

        override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
            activity?.let {
                // The fragment class name is the tag, so each dialog type gets its own tag.
                baseDialogFragment.show(it.supportFragmentManager, baseDialogFragment.javaClass.name)
            }
        }

        override fun executeBackAction() {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

}
