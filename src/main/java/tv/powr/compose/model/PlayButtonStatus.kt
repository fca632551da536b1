/*
 * Three singleton states for a play button: none, play or resume.
 */
package tv.powr.compose.model

sealed class PlayButtonStatus {
    object None : PlayButtonStatus()
    object Play : PlayButtonStatus()
    object Resume : PlayButtonStatus()
}
