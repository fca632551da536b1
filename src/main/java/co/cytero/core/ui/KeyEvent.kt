/*
 * Plain value holder for a key event's action, key code and time.
 */
package co.cytero.core.ui

data class KeyEvent(
        val action: Int,
        val code: Int,
        val eventTime: Long
)
