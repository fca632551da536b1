/*
 * Implements every MotionLayout transition callback as a no-op. An open subclass can then override
 * only the callbacks it needs and inherit empty bodies for the rest.
 */
package co.cytero.core.util

import androidx.constraintlayout.motion.widget.MotionLayout

open class EmptyTransitionListener : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, end: Int) = Unit

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, end: Int, progress: Float) = Unit

    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) = Unit

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) = Unit
}
