/*
 * Keeps a stack of navigation states for the UI and republishes changes through two Rx streams
 * that replay their latest value. The head of the LinkedList is the current state and the next
 * element is the previous one, since push, pop and peek all work at the head. Each mutating method
 * changes the stack first, then emits a NavigationStateChange on lastChange and the new current
 * state, wrapped as Optional, on currentState. The pushOnlyState-based helpers remove older copies
 * of their state and some overlay states before pushing.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

import androidx.lifecycle.ViewModel
import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.LogTags
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.LinkedList
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

class NavigationViewModel : ViewModel() {

    val TAG: String = LogTags.NAVIGATION

    /**
     * Head is the current state and index 1 the previous one; removal by value can also drop
     * entries deeper in the stack.
     */
    private val stateStack = LinkedList<NavigationState>()
    /**
     * A BehaviorSubject hands its latest change to each new subscriber.
     */
    private val lastChangeSubject = BehaviorSubject.create<NavigationStateChange>()
    val lastChange: Observable<NavigationStateChange> =
        lastChangeSubject

    /**
     * Optional because the stack can become empty, in which case an empty value is emitted.
     */
    private val currentStateSubject = BehaviorSubject.create<Optional<NavigationState>>()
    val currentState: Observable<Optional<NavigationState>> =
        currentStateSubject

    // previous navigation state
    val prevNavigationState: NavigationState?
        get() = if (stateStack.size > 1) stateStack[1] else null

    // current navigation state
    val currentNavigationState: NavigationState?
        get() = if (stateStack.isNotEmpty()) stateStack.peek() else null


    // visible states
    val isLeftMenuOpened: Boolean
        get() = isCurrentState(NavigationState.LEFT_MENU)


    // states operations
    fun pushState(state: NavigationState) {
        // Read before the push, so the emitted change pairs the old head with the new one.
        val prev = currentNavigationState
        stateStack.push(state)

        val stateChange = NavigationStateChange(prev, state)
        DPLog.dtrace(0, "pushState: %s", stateChange)
        lastChangeSubject.onNext(stateChange)
        currentStateSubject.onNext(
            Some(state)
        )
    }

    fun getCurrentNavigationStateValue(): NavigationState? {
        return currentNavigationState
    }

    /**
     * Removes all the existing states that equal to [state] and pushes [state] afterwards
     */
    private fun pushOnlyState(state: NavigationState) {
        removeStates(state)
        pushState(state)
    }

    fun popStateIfEquals(state: NavigationState) {
        if (isCurrentState(state))
            popState()
    }

    fun isStackEmpty(): Boolean =
        stateStack.isEmpty()

    fun popState() {
        // LinkedList.pop throws NoSuchElementException on an empty stack, so this needs at least
        // one state.
        val prev = stateStack.pop()

        // The new head after the pop, or null when the popped state was the last one.
        val next = currentNavigationState
        val stateChange = NavigationStateChange(prev, next)
        DPLog.dtrace(4, "popState: %s", stateChange)
        lastChangeSubject.onNext(stateChange)
        currentStateSubject.onNext(next.toOptional())
    }

    fun resetStates() {
        // Keeps only the bottom, oldest state: pushing LEFT_MENU, MOVIE_INFO and SETTINGS, then
        // resetting, leaves LEFT_MENU.
        while (stateStack.size > 1)
            stateStack.pop()

        val lastState = currentNavigationState
        DPLog.it(TAG, "resetStates, last is: %s", lastState)
        // Prev is null here, and lastState is null when the stack was already empty.
        lastChangeSubject.onNext(NavigationStateChange(null, lastState))
        currentStateSubject.onNext(lastState.toOptional())
    }

    // checking helpers
    fun isCurrentState(state: NavigationState): Boolean = currentNavigationState == state

    private fun removeStates(vararg states: NavigationState) {
        DPLog.checkpoint()
        // Removes every matching entry at any depth and emits nothing, so callers must publish the
        // result themselves.
        stateStack.removeAll(states.toSet())
    }


    // event helpers
    fun onDiscoverOpen() {
        // Emits only once, through the push that follows.
        removeStates(
            NavigationState.LEFT_MENU,
            NavigationState.EPG_PORTRAIT,
            NavigationState.EPG_LANDSCAPE
        )
        pushOnlyState(NavigationState.DISCOVER)
    }

    fun onContentMenuOpen() {
        removeStates(
            NavigationState.LEFT_MENU,
            NavigationState.EPG_PORTRAIT,
            NavigationState.EPG_LANDSCAPE
        )
        pushOnlyState(NavigationState.CONTENT_MENU)
    }

    fun onMovieInfoSelected() {
        pushState(NavigationState.MOVIE_INFO)
    }

    fun onChannelDetailsFragmentAdded() {
        pushState(NavigationState.CHANNEL_DETAILS)
    }

    fun onSettingsScreenFragmentAdded() {
        pushState(NavigationState.SETTINGS)
    }

    fun onMyLibraryScreenFragmentAdded() {
        pushState(NavigationState.MY_LIBRARY)
    }

    fun onLiveScheduleScreenAdded() {
        pushState(NavigationState.LIVE_SCHEDULE)
    }

    fun onDownloadsAdded() {
        pushState(NavigationState.DOWNLOADS)
    }

    fun onInAppUrlAdded() {
        pushState(NavigationState.IN_APP_URL)
    }

    fun onSearchQueryOpen() {
        pushState(NavigationState.SEARCH_QUERY)
    }

    fun onLiveEventInactiveOpen() {
        pushOnlyState(NavigationState.LIVE_EVENT_INACTIVE)
    }

    /**
     * Opening when the menu is already on top, or closing when it is not, does nothing.
     */
    fun toggleLeftMenu(isOpened: Boolean) {
        DPLog.dt(TAG, "Toggle left menu: [%s]", isOpened)
        if (isOpened) {
            if (isCurrentState(NavigationState.LEFT_MENU))
                return
            pushState(NavigationState.LEFT_MENU)
        } else {
            DPLog.dt(TAG, "Current state: [%s]", currentNavigationState)
            if (!isCurrentState(NavigationState.LEFT_MENU))
                return
            // Removes every LEFT_MENU entry, not only the head, then publishes by hand because
            // popState is bypassed.
            removeStates(NavigationState.LEFT_MENU)
            val current = currentNavigationState
            // For a stack of LEFT_MENU over SETTINGS, this emits LEFT_MENU to SETTINGS.
            val leftMenuClosed = NavigationStateChange(NavigationState.LEFT_MENU, current)
            DPLog.it(TAG, "Close left menu: %s", leftMenuClosed)
            lastChangeSubject.onNext(leftMenuClosed)
            currentStateSubject.onNext(current.toOptional())
        }
    }
}
