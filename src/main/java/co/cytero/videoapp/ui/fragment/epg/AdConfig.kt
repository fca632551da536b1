/*
 * Carries one ad unit identifier string as an immutable value.
 */
package co.cytero.videoapp.ui.fragment.epg

data class AdConfig(
    val adUnitId: String
)
