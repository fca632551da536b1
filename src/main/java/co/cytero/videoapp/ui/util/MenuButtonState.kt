package co.cytero.videoapp.ui.util

/**
 * What the action bar's menu button does, and the drawable level that shows it.
 */
enum class MenuButtonState(val level: Int) {
    BACK(0),
    INACTIVE_BURGER(1),
    ACTIVE_BURGER(2)
}
