/*
 * Builds tween animation specs with linear easing, defaulting to a 200 millisecond duration and no
 * start delay.
 */
@file:JvmName("AnimationKt")

package tv.powr.compose.ui.utils

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Duration in milliseconds, used as the default for linearEasing.
 */
internal const val AnimationDuration = 200

internal fun <T> linearEasing(
    duration: Int = AnimationDuration,
    delay: Int = 0
): TweenSpec<T> {
    return tween(durationMillis = duration, delayMillis = delay, easing = LinearEasing)
}
