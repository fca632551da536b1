/*
 * Page-load states for the in-app URL screen; an error carries a string resource id.
 */
package tv.powr.customLink.viewModel

import androidx.annotation.StringRes

sealed class InAppUrlState {

    object Loading : InAppUrlState()

    object Loaded : InAppUrlState()

    data class Error(
        @StringRes val message: Int
    ) : InAppUrlState()
}
