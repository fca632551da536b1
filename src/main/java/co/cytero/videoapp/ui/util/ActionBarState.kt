/*
 * Describes which action-bar elements should show for one screen state. The State is fixed when
 * the object is built, and the visibility flags stay mutable. ActionBarStateHelper creates a fresh
 * instance on every refresh, fills it through setValues and, when forced, overwrites the menu and
 * right-container flags.
 */
package co.cytero.videoapp.ui.util

/**
 * Only state is a constructor property, so equals and hashCode compare state alone, and two
 * instances with different flags can still be equal.
 */
data class ActionBarState(val state: State) {

    var forced: Boolean = false

    var menuVisibility: Boolean = true
    var settingsVisibility: Boolean = false
    var infoVisibility: Boolean = false
    var rightContainerVisibility: Boolean = true
    var searchVisibility: Boolean = true
    var shareVisibility: Boolean = false
    var shareVideoVisibility: Boolean = false
    var animated: Boolean = false

    /**
     * Every parameter has a default, so any flag not passed is reset rather than kept: menu and
     * right container become true, and all others become false, including searchVisibility, whose
     * field starts as true.
     */
    fun setValues(
            menu: Boolean = true,
            rightContainer: Boolean = true,
            animated: Boolean = false,
            searchVisibility: Boolean = false,
            shareVisibility: Boolean = false,
            infoVisibility: Boolean = false,
            shareVideoVisibility: Boolean = false,
            settingsVisibility: Boolean = false,
    ) {
        this.menuVisibility = menu
        this.rightContainerVisibility = rightContainer
        this.animated = animated
        this.searchVisibility = searchVisibility
        this.shareVisibility = shareVisibility
        this.infoVisibility = infoVisibility
        this.shareVideoVisibility = shareVideoVisibility
        this.settingsVisibility = settingsVisibility
    }

    enum class State {
        LEFT_MENU,
        CONTENT_MENU,
        EPG_PORT,
        EPG_LAND,
        LIVE_EVENT_INACTIVE,
        PROFILE,
        OTHER_SHOW_MENU_ONLY,
        OTHER_HIDE_ALL,
        OTHER,
        SETTINGS,
        DISCOVER,
        MY_LIBRARY,
        LIVE_SCHEDULE,
        IN_APP_URL,
        INITIAL,
        DOWNLOADS,
    }

}
