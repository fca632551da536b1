/*
 * Immutable screen state; the defaults mean idle, with no URL and no error.
 */
package tv.powr.privacy.ketch.ui.tv

data class KetchViewState(
    val url: String? = null,
    val isLoading: Boolean = false,
    val isError: Boolean = false
)
