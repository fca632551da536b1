/*
 * Holds a screen orientation limited to either portrait or landscape.
 */
package co.cytero.core.util

data class ScreenConfiguration(
    val orientation: Orientation,
) {
    enum class Orientation {
        Portrait,
        Landscape,
    }
}
