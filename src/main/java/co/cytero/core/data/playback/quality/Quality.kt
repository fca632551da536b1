/*
 * Auto is marked by resolution 0; Manual carries a requested height.
 */
package co.cytero.core.data.playback.quality

sealed class Quality {
    abstract val resolution: Int
    object Auto : Quality() {
        override val resolution = 0
    }
    data class Manual(override val resolution: Int) : Quality()
}
