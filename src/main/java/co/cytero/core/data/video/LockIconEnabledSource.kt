package co.cytero.core.data.video

import io.reactivex.Observable

/**
 * Whether paid items show the lock icon; LockIconEnabledService keeps it up to date.
 */
interface LockIconEnabledSource {
    val lockIconEnabled: Observable<Boolean>
}
