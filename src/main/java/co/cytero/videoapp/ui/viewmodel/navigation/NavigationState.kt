/*
 * Lists the screens and overlays the navigation view model stacks and reports.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

enum class NavigationState {
    LEFT_MENU,
    CONTENT_MENU,
    SEARCH_QUERY,
    LIVE_EVENT_INACTIVE,
    MOVIE_INFO,
    EPG_PORTRAIT,
    EPG_LANDSCAPE,
    CHANNEL_DETAILS,
    OTHER,
    PROFILE,
    SETTINGS,
    DISCOVER,
    MY_LIBRARY,
    LIVE_SCHEDULE,
    IN_APP_URL,
    DOWNLOADS;

    /**
     * True only when this value is among the arguments.
     */
    fun isOneOf(vararg states: NavigationState) = states.contains(this)
}
