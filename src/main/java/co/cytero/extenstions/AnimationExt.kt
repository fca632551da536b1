/*
 * View animation helpers for fading out, fading in and scaling, all driven through the view's
 * ViewPropertyAnimator. Each helper cancels the running animation first, so a new call replaces
 * one that has not finished. By default, fade-out ends by setting the view GONE and fade-in ends
 * with no action.
 */
@file:JvmName("AnimationKt")

package co.cytero.extenstions

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

fun View.fadeOut(duration: Long = Animation.LAYOUT_ANIMATION_DURATION, interpolator: Interpolator = FastOutLinearInInterpolator(), withEndAction: (View)->Unit = actionViewGone){
    val view = this
    // A view that is not visible is left untouched, so its end action is not invoked either.
    if (view.isVisible) {
        view.animate().let {
            it.cancel()
            it.duration = duration
            it.interpolator = interpolator
            it.alpha(0f)
            it.withEndAction { withEndAction(view) }
            it.start()
        }
    }
}
fun View.fadeIn(duration: Long = Animation.LAYOUT_ANIMATION_DURATION, interpolator: Interpolator = FastOutLinearInInterpolator(), withEndAction: (View)->Unit = actionDoNothing) {
    val view = this
    view.animate().let {
        it.cancel()
        // A hidden view is made visible at alpha 0 so that it fades in from fully transparent. A
        // view that is already visible fades from its current alpha.
        if(!view.isVisible) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
        }
        it.duration = duration
        it.interpolator = interpolator
        it.alpha(1f)
        it.withEndAction { withEndAction(view) }
        it.start()
    }
}
/**
 * Scales X and Y independently and sets translationZ, which defaults to 1f. Any end action left by
 * an earlier fade on this animator is not cleared here.
 */
fun View.animateScale(duration: Long = Animation.LAYOUT_ANIMATION_DURATION, startDelay: Long = 0L, interpolator: Interpolator = AccelerateDecelerateInterpolator(), targetX: Float, targetY: Float, targetZ: Float = 1f) {
    animate().let {
        it.cancel()
        it.duration = duration
        it.startDelay = startDelay
        it.interpolator = interpolator
        it.scaleX(targetX)
        it.scaleY(targetY)
        it.translationZ(targetZ)
        it.start()
    }
}
val actionViewGone: (view: View)->Unit = { view -> view.visibility = View.GONE }
val actionDoNothing: (view: View)->Unit = {}
