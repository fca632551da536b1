/*
 * Wraps a fragment together with caller-supplied streams for visibility, back presses, activity
 * results and configuration changes. The two implementations hold the same data and differ only in
 * what finish does. Impl closes the host activity, while DialogImpl dismisses only its dialog and
 * leaves the activity running.
 */
package co.cytero.core.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import co.cytero.core.util.ActivityHolder.ActivityRequestResult
import io.reactivex.Observable

interface FragmentHolder {

    val fragment: Fragment

    val visibility: Observable<Boolean>

    val onBackPressed: Observable<Unit>

    val activityResult: Observable<ActivityRequestResult>

    val onConfigurationChange: Observable<ScreenConfiguration>

    fun finish()

    class Impl(
        override val fragment: Fragment,
        override val visibility: Observable<Boolean>,
        override val onBackPressed: Observable<Unit>,
        override val activityResult: Observable<ActivityRequestResult>,
        override val onConfigurationChange: Observable<ScreenConfiguration>,
    ) : FragmentHolder {

        override fun finish() {
            // If the fragment is not attached, activity is null and nothing happens.
            fragment.activity?.finish()
        }
    }

    class DialogImpl(
        override val fragment: DialogFragment,
        override val visibility: Observable<Boolean>,
        override val onBackPressed: Observable<Unit>,
        override val activityResult: Observable<ActivityRequestResult>,
        override val onConfigurationChange: Observable<ScreenConfiguration>,
    ) : FragmentHolder {

        override fun finish() {
            // Only the dialog closes, and the underlying activity stays open.
            fragment.dismiss()
        }
    }
}
