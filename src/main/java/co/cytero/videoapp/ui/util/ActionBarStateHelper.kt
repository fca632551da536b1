/*
 * Turns the current navigation state into an ActionBarState and publishes it to observers.
 * setNavigationState changes the state, forceChange overrides the menu and right-container
 * visibility, and refreshAfterConfigChange re-emits after a configuration change. All three run
 * one refresh, which builds a brand-new ActionBarState and pushes it through a BehaviorSubject. A
 * forced override therefore lasts only until the next refresh.
 */
package co.cytero.videoapp.ui.util

import android.content.res.Configuration

import co.cytero.core.data.PermissionsProvider
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ActionBarStateHelper(private val disposable: AddDisposable, private val castButtonStatusHolder: CastButtonStatusHolder, private val permissionsProvider: PermissionsProvider) {
    private var mNavigationState: NavigationState? = null
    /**
     * Read only to decide how LEFT_MENU is shown.
     */
    private var mPrevNavigationState: NavigationState? = null
    /**
     * A BehaviorSubject replays its latest state to each new subscriber, and it has nothing to
     * replay until the first refresh.
     */
    private val mActionBarState: BehaviorSubject<ActionBarState> = BehaviorSubject.create()
    /**
     * The override applies because both values are non-null, while the State itself still comes
     * from the current navigation state.
     */
    fun forceChange(menuVisibility: Boolean, rigthContainerVisibility: Boolean, animated: Boolean) {
        DPLog.dtrace(0, "Set force change $menuVisibility $rigthContainerVisibility, animated = $animated")
        refreshActionBarState(animated, forced = true, menuVisibility = menuVisibility, rightContainerVisibility = rigthContainerVisibility)
    }

    /**
     * isLandscape() is passed as the animated flag, so the refresh is animated in landscape and
     * not in portrait, and forced = false drops any earlier override.
     */
    fun refreshAfterConfigChange() = refreshActionBarState(isLandscape(), forced = false, menuVisibility = null, rightContainerVisibility = null)

    fun isLandscape(): Boolean = CyteroApplication.getInstance().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * The previous state must shift before the current one is replaced, and setting the same state
     * twice makes both fields equal.
     */
    fun setNavigationState(navigationState: NavigationState?) {
        mPrevNavigationState = mNavigationState
        mNavigationState = navigationState
        refreshActionBarState(animated = true)
    }

    private fun refreshActionBarState(animated: Boolean, forced: Boolean = false, menuVisibility: Boolean? = null, rightContainerVisibility: Boolean? = null) {
        // Navigation states not listed here map to OTHER, and a null state gives INITIAL.
        val state: ActionBarState.State = when (mNavigationState) {
            null -> ActionBarState.State.INITIAL

            NavigationState.SETTINGS -> ActionBarState.State.SETTINGS
            NavigationState.DISCOVER -> ActionBarState.State.DISCOVER

            //EPG
            NavigationState.EPG_LANDSCAPE -> ActionBarState.State.EPG_LAND
            NavigationState.EPG_PORTRAIT -> ActionBarState.State.EPG_PORT

            //Content
            NavigationState.CONTENT_MENU -> ActionBarState.State.CONTENT_MENU

            //Live event
            NavigationState.LIVE_EVENT_INACTIVE -> ActionBarState.State.LIVE_EVENT_INACTIVE
            NavigationState.PROFILE -> ActionBarState.State.PROFILE
            NavigationState.MY_LIBRARY -> ActionBarState.State.MY_LIBRARY
            NavigationState.LIVE_SCHEDULE -> ActionBarState.State.LIVE_SCHEDULE
            NavigationState.DOWNLOADS -> ActionBarState.State.DOWNLOADS
            NavigationState.IN_APP_URL -> ActionBarState.State.IN_APP_URL
            NavigationState.LEFT_MENU -> {
                // With SETTINGS then LEFT_MENU, the settings bar stays. Any other previous state
                // gives LEFT_MENU.
                if (mPrevNavigationState == NavigationState.SETTINGS) ActionBarState.State.SETTINGS else ActionBarState.State.LEFT_MENU
            }
            else -> ActionBarState.State.OTHER
        }

        val actionBarState = ActionBarState(state)
        when (state) {
            // No setValues call is made here, so the field initializers stand: menu, right
            // container and search are visible, everything else is hidden, and animated stays
            // false whatever was passed.
            ActionBarState.State.LEFT_MENU -> {
            }
            ActionBarState.State.EPG_PORT -> {
                // animated is passed by position in the third slot, which is its own parameter, so
                // it maps correctly. Portrait EPG also shows settings.
                actionBarState.setValues(menu = true, rightContainer = false, animated, settingsVisibility = true)
            }
            ActionBarState.State.EPG_LAND -> {
                actionBarState.setValues(menu = false, rightContainer = false, animated = animated)
            }
            ActionBarState.State.OTHER_SHOW_MENU_ONLY -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.OTHER_HIDE_ALL -> {
                actionBarState.setValues(menu = false, rightContainer = false, animated)
            }
            ActionBarState.State.LIVE_EVENT_INACTIVE -> {
                // Share is shown only when content sharing is enabled at the moment of this
                // refresh.
                actionBarState.setValues(menu = true, rightContainer = false, animated, shareVisibility = permissionsProvider.isContentSharingEnabled)
            }
            ActionBarState.State.PROFILE -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.SETTINGS -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.DISCOVER -> {
                // Menu and right container fall back to their defaults of true, and search is
                // turned on.
                actionBarState.setValues(animated = animated, searchVisibility = true)
            }
            ActionBarState.State.MY_LIBRARY -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.LIVE_SCHEDULE -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.DOWNLOADS -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.IN_APP_URL -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            ActionBarState.State.INITIAL -> {
                actionBarState.setValues(menu = true, rightContainer = false, animated)
            }
            else -> {
                // This branch covers OTHER and CONTENT_MENU, leaving menu and right container
                // visible and everything else hidden.
                actionBarState.setValues(animated = animated)
            }
        }
        // The forced flag and both visibilities are set only when both values are supplied. For
        // example, forced with a null right container leaves the state unforced.
        if (forced && menuVisibility != null && rightContainerVisibility != null) {
            actionBarState.forced = forced
            actionBarState.menuVisibility = menuVisibility
            actionBarState.rightContainerVisibility = rightContainerVisibility
        }
        // A state is emitted on every refresh, even when it matches the last one.
        mActionBarState.onNext(actionBarState)
    }

    fun onActionBarStateChanged(): Observable<ActionBarState> {
        // The log runs once per emission for each subscriber, because every subscription carries
        // its own doOnNext.
        return mActionBarState.doOnNext {
            DPLog.d("ActionBar state changed to : $it")
        }
    }
}
