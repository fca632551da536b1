/*
 * Holds a focus flag in Compose state that callers can read and recompose on, while only this
 * module can change it through updateFocus.
 */
package tv.powr.compose.ui.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class FocusState internal constructor(initialState: Boolean) {

    /**
     * @return Whether focus is granted to this component
     */
    var hasFocus by mutableStateOf(initialState)
        private set

    internal fun updateFocus(value: Boolean) {
        hasFocus = value
    }
}
