@file:JvmName("FocusStateKt")

package tv.powr.compose.ui.utils

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Tracks whether the element is focused
 * and exposes the focus state via the given FocusState
 */
internal fun Modifier.focusState(focusState: FocusState) =
    onFocusChanged { state -> focusState.updateFocus(state.hasFocus) }

/**
 * initialState is read only on first composition; later calls with another value keep the
 * remembered state.
 */
@Composable
internal fun rememberFocusableState(initialState: Boolean = false): FocusState {
    // With no keys, the same instance lives while this call site stays in composition.
    return remember { FocusState(initialState) }
}

/**
 * Maps ongoing interactions on a given MutableInteractionSource to a boolean state,
 * representing whether the element is currently focused
 */
@Composable
internal fun MutableInteractionSource.focussedState() =
    interactions.filter { it is FocusInteraction }
        .map { (it as FocusInteraction) is FocusInteraction.Focus }
        .collectAsState(false)
