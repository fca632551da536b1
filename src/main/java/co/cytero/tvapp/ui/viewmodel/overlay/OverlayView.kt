/*
 * Watches the activity's fragment back stack and publishes whether any guided-step fragment is
 * present. The subject replays its latest value to each new subscriber.
 */
package co.cytero.tvapp.ui.viewmodel.overlay

import androidx.fragment.app.FragmentManager
import androidx.leanback.app.GuidedStepSupportFragment
import co.cytero.core.util.FragmentHolder
import io.reactivex.subjects.BehaviorSubject

class OverlayView(fragmentHolder: FragmentHolder) : Overlay.View {

    private val isOverlaid: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val fragmentManager: FragmentManager =
        fragmentHolder.fragment.requireActivity().supportFragmentManager
    /**
     * Runs only when the back stack changes, so the subject emits nothing until the first change
     * after construction.
     */
    private val backStackListener: FragmentManager.OnBackStackChangedListener = FragmentManager.OnBackStackChangedListener {
        isOverlaid.onNext(
            fragmentManager.fragments.any { fragment -> fragment is GuidedStepSupportFragment }
        )
    }

    init {
        fragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun isOverlaid(): BehaviorSubject<Boolean> = isOverlaid
    /**
     * Detaches the listener so back-stack changes stop reaching the subject; the subject itself is
     * not completed.
     */
    override fun destroy() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener)
    }
}
