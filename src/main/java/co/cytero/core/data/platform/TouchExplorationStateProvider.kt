/*
 * Reports whether accessibility touch exploration is active, as an Observable that emits a
 * starting state and then each change. A value is true only when accessibility is enabled and
 * touch exploration is on. A listener is added for each subscriber and removed on dispose. Impl is
 * private and is created through the companion's Impl function.
 */
package co.cytero.core.data.platform

import android.view.accessibility.AccessibilityManager
import io.reactivex.Observable

interface TouchExplorationStateProvider {

    fun isEnabled(): Observable<Boolean>

    companion object {

        internal fun Impl(accessibilityManager: AccessibilityManager): TouchExplorationStateProvider {
            return TouchExplorationStateProvider.Impl(accessibilityManager)
        }
    }

    private class Impl(private val accessibilityManager: AccessibilityManager) : TouchExplorationStateProvider {

        override fun isEnabled(): Observable<Boolean> {
            // The startWith value is read when isEnabled is called, not when the Observable is
            // subscribed.
            return Observable.create<Boolean> { emitter ->
                val listener = AccessibilityManager.TouchExplorationStateChangeListener {
                    // Skips callbacks that arrive after the subscription has been disposed.
                    if (!emitter.isDisposed) {
                        emitter.onNext(accessibilityManager.isEnabled && it)
                    }
                }
                // Cancellation is set before the listener is added, so removal is already in place
                // once registration happens.
                emitter.setCancellable { accessibilityManager.removeTouchExplorationStateChangeListener(listener) }
                accessibilityManager.addTouchExplorationStateChangeListener(listener)
            }.startWith(accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled)
        }
    }
}
