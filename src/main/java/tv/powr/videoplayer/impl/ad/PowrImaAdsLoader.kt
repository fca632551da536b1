package tv.powr.videoplayer.impl.ad

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.ads.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

/**
 * The client-side IMA ads loader, reporting its ad events and errors to the given listeners. It
 * remembers the player it is attached to, so a released player can let go of it.
 */
class PowrImaAdsLoader private constructor(
    private val delegate: ImaAdsLoader,
) : AdsLoader by delegate {

    constructor(
        context: Context,
        adEventListener: AdEvent.AdEventListener,
        adErrorListener: AdErrorEvent.AdErrorListener,
    ) : this(
        ImaAdsLoader.Builder(context)
            .setAdEventListener(adEventListener)
            .setAdErrorListener(adErrorListener)
            .build()
    )

    var player: Player? = null
        private set

    override fun setPlayer(player: Player?) {
        this.player = player
        delegate.setPlayer(player)
    }
}
