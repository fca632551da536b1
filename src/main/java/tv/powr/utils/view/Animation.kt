/*
 * Scales a view up when it gains focus and back down when it loses focus.
 */
package tv.powr.utils.view

import android.view.View
import co.cytero.extenstions.animateScale

fun View.scaleOnFocus(
    scaleUp: Float = 1.1f,
    scaleDown: Float = 1.0f,
) {
    // This replaces any focus listener already set on the view.
    this.setOnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            v.animateScale(targetX = scaleUp, targetY = scaleUp, targetZ = scaleUp)
        } else {
            v.animateScale(targetX = scaleDown, targetY = scaleDown, targetZ = scaleDown)

        }
    }
}
