/*
 * Fragment-side screen delegate that adds nothing to the shared contract. Its Impl keeps keyed
 * state the same way as the activity delegate: an in-memory map first, then a restored bundle, and
 * every map entry is written out on save.
 */
package tv.powr.core.rx

import android.os.Bundle

import co.cytero.core.util.ScreenConfiguration
import tv.powr.core.rx.ScreenDelegate.SaveInstanceState

import io.reactivex.Observable

interface FragmentDelegate : ScreenDelegate {

    /**
     * Unlike the activity version, every stream must be supplied and visibility comes from the
     * caller instead of being derived from lifecycle.
     */
    class Impl(
        override val visibility: Observable<Boolean>,
        override val backPressed: Observable<Unit>,
        override val screenResult: Observable<ScreenDelegate.ResultRequest>,
        override val configurationChanged: Observable<ScreenConfiguration>,
        override val lifecycle: Observable<ScreenDelegate.Lifecycle>
    ) : FragmentDelegate {

        private val states = mutableMapOf<String, SaveInstanceState>()

        override fun <T : SaveInstanceState> saveInstanceState(key: String, state: T) {
            states[key] = state
        }

        /**
         * Keys saved in this run take precedence over restoredValue; a missing key yields null.
         */
        override fun <T : SaveInstanceState> loadInstanceState(key: String): T? =
            states[key] as? T ?: (restoredValue?.getParcelable<SaveInstanceState>(key) as? T)

        // Set by the owner from its saved instance state.
        var restoredValue: Bundle? = null

        fun onSaveInstanceState(outState: Bundle) {
            states.forEach {
                outState.putParcelable(it.key, it.value)
            }
        }
    }
}
