/*
 * Shared duration in milliseconds for the layout animations in AnimationExt.
 */
package co.cytero.extenstions

object Animation {
    const val LAYOUT_ANIMATION_DURATION = 150L
}
