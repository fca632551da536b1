/*
 * Passes ad view requests to whichever AdViewProvider is currently bound. While unbound it reports
 * no view group and an empty overlay list. Binding again simply replaces the previous provider.
 */
package co.cytero.core.data.playback.ads

import android.view.ViewGroup
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider

internal class BindableAdViewProviderWrapperImpl : BindableAdViewProviderWrapper {

    /**
     * Null between unbind and the next bind.
     */
    private var adViewProvider: AdViewProvider? = null

    override fun bind(adViewProvider: AdViewProvider) {
        this.adViewProvider = adViewProvider
    }

    override fun unbind() {
        adViewProvider = null
    }

    /**
     * Null while nothing is bound.
     */
    override fun getAdViewGroup(): ViewGroup? = adViewProvider?.adViewGroup

    override fun getAdOverlayInfos(): List<AdOverlayInfo> =
        adViewProvider?.adOverlayInfos ?: emptyList()
}
