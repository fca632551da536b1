/*
 * Keeps the cast button's enabled state in a BehaviorSubject, seeded from the provider, so each
 * subscriber gets the current value at once.
 */
package co.cytero.videoapp.ui.fragment.actionBar

import co.cytero.videoapp.playback.CastConfigurationProvider
import io.reactivex.subjects.BehaviorSubject

class CastButtonStatusHolderImpl(
        private val castConfigurationProvider: CastConfigurationProvider
) : CastButtonStatusHolder {

    private val castEnabledSubject = BehaviorSubject.createDefault<Boolean>(castConfigurationProvider.isEnabled())

    override fun isCastEnabled(): BehaviorSubject<Boolean> {
        return castEnabledSubject
    }

    override fun setCastEnabled(enabled: Boolean) {
        // Enabling still emits false when the provider reports cast as disabled.
        isCastEnabled().onNext(enabled && castConfigurationProvider.isEnabled())
    }

}
