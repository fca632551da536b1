/*
 * Hosts the playback screen. The launching intent carries optional PlaybackArgs. onInit builds a
 * PlaybackFactory and a view-model factory from the app component, wraps the screen container in a
 * RootPlayback view and creates the root view model from it. The returned view model is the
 * Disposable that BaseActivity keeps, and disposing it also disposes both factories.
 */
package co.cytero.videoapp.ui.activity

import android.app.Activity
import android.content.Intent

import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.base.BaseActivity
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import co.cytero.videoapp.ui.viewmodel.playback.RootPlayback
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackViewModelFactory

import io.reactivex.disposables.Disposable

import tv.powr.core.ui.adapters.AccessibleFrameLayout

class PlaybackActivity : BaseActivity(R.layout.activity_playback_v2) {

    companion object {
        private const val KEY_ARGS = "key_args"

        fun show(activity: Activity, args: PlaybackArgs?) {
            Intent(activity, PlaybackActivity::class.java)
                .apply {
                    setArgs(this, args)
                }.also {
                    activity.startActivity(it)
                }
        }

        /**
         * Stores the args as a parcelable extra under KEY_ARGS, which getArgs reads back in
         * onInit.
         */
        internal fun setArgs(intent: Intent, value: PlaybackArgs?) {
            intent.putExtra(KEY_ARGS, value)
        }

        /**
         * Returns null when the extra is absent or is not a PlaybackArgs.
         */
        private fun getArgs(intent: Intent): PlaybackArgs? =
            intent.getParcelableExtra(KEY_ARGS) as? PlaybackArgs
    }

    override fun onInit(activityHolder: ActivityHolder, component: AppComponent): Disposable {
        component.providePlaybackActivityLifecycleHolder().setLifecycle(this)

        // The cast requires the app component to also implement PlaybackDependencies; otherwise it
        // throws ClassCastException.
        val playbackDependencies = component as PlaybackDependencies
        val playbackFactory = PlaybackFactory.Impl(
            playbackDependencies,
            sessionActivity = PlaybackActivity::class.java
        )
        val factory = PlaybackViewModelFactory.Impl(
            activityHolder = activityHolder,
            dependencies = playbackDependencies,
            playbackFactory = playbackFactory
        )
        val view = RootPlayback.View.Impl(
            find<AccessibleFrameLayout>(R.id.screen_container)
        )

        val viewModel = factory.createRoot(
            view = view,
            args = getArgs(intent)
        )
        // Ties the factories' lifetime to the view model, so they are released when BaseActivity
        // disposes what onInit returns.
        viewModel += Observables.doOnDispose {
            playbackFactory.dispose()
            factory.dispose()
        }
        return viewModel
    }
}
