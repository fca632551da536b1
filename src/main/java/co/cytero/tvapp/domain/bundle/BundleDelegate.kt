/*
 * Hooks a screen asks for its empty-state handling and its bundle-related UI choices.
 */
package co.cytero.tvapp.domain.bundle

interface BundleDelegate {
    fun handleEmptyState(onShowEmpty: () -> Unit, onBundleCancelled: () -> Unit)

    fun canHandleBundledVideoError(): Boolean

    fun hasAuthSkipButton(): Boolean
}
