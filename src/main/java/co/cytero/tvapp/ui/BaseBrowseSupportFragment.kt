/*
 * Sends Leanback browse header-transition callbacks to several observers through one composite
 * listener. The composite is installed once the view exists, callers register through
 * addTransitionListener and removeTransitionListener, and the list is emptied when the view is
 * destroyed.
 */
package co.cytero.tvapp.ui

import android.os.Bundle
import android.view.View
import androidx.leanback.app.BrowseSupportFragment

open class BaseBrowseSupportFragment : BrowseSupportFragment() {

    private val transitionListener = CompositeTransitionListener()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Calls super directly because this class's own setter drops anything that is not a
        // composite.
        super.setBrowseTransitionListener(transitionListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied here so listeners registered for this view stop getting callbacks once it is
        // gone.
        transitionListener.clear()
    }

    @Deprecated(
        message = "Do not use, several fragments may want to observe transitions",
        replaceWith = ReplaceWith("BaseBrowseSupportFragment.addTransitionListener")
    )
    final override fun setBrowseTransitionListener(listener: BrowseTransitionListener?) {
        // Any other listener, or null, is silently ignored.
        if (listener is CompositeTransitionListener) {
            super.setBrowseTransitionListener(listener)
        }
    }

    /**
     * Add transition listener
     */
    fun addTransitionListener(listener: BrowseTransitionListener) {
        transitionListener.addListener(listener)
    }

    /**
     * Remove transition listener
     */

    fun removeTransitionListener(listener: BrowseTransitionListener) {
        transitionListener.removeListener(listener)
    }

    class CompositeTransitionListener : BrowseTransitionListener() {

        private val listeners = mutableListOf<BrowseTransitionListener>()

        override fun onHeadersTransitionStart(withHeaders: Boolean) {
            // Forwards in registration order; a listener added twice is called twice.
            listeners.forEach { it.onHeadersTransitionStart(withHeaders) }
        }

        override fun onHeadersTransitionStop(withHeaders: Boolean) {
            listeners.forEach { it.onHeadersTransitionStop(withHeaders) }
        }

        fun addListener(browseTransitionListener: BrowseTransitionListener) {
            listeners.add(browseTransitionListener)
        }

        fun removeListener(browseTransitionListener: BrowseTransitionListener) {
            // Removes only the first matching entry.
            listeners.remove(browseTransitionListener)
        }

        fun clear() {
            listeners.clear()
        }
    }
}
