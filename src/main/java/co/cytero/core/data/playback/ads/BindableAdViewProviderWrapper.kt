package co.cytero.core.data.playback.ads

import androidx.media3.common.AdViewProvider

/**
 * An [AdViewProvider] that the ad loaders can hold for the app's lifetime, while the player views
 * that really show the ads come and go: each binds its own provider while shown.
 */
interface BindableAdViewProviderWrapper : AdViewProvider {
    fun bind(adViewProvider: AdViewProvider)

    fun unbind()
}
