package co.cytero.videoapp.ui.fragment.actionBar

import io.reactivex.Observable

/**
 * Whether the cast button should be offered for what is playing now.
 */
interface CastButtonStatusHolder {
    fun isCastEnabled(): Observable<Boolean>

    fun setCastEnabled(enabled: Boolean)
}
