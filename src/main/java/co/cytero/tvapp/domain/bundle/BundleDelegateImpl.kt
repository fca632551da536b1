/*
 * Always shows the empty state, never reports a cancelled bundle, and turns on both flags.
 */
package co.cytero.tvapp.domain.bundle

class BundleDelegateImpl : BundleDelegate {
    override fun handleEmptyState(onShowEmpty: () -> Unit, onBundleCancelled: () -> Unit) {
        onShowEmpty.invoke()
    }

    override fun canHandleBundledVideoError() = true

    override fun hasAuthSkipButton() = true
}
