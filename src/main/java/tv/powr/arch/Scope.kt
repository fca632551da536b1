package tv.powr.arch

import io.reactivex.disposables.Disposable

/**
 * A lifetime that subscriptions are added to; disposing it ends them.
 */
interface Scope : Disposable {
    operator fun plusAssign(d: Disposable)
}
