package co.cytero.core.data.playback.ads

import co.cytero.core.data.entity.PlayingVideoEntity
import io.reactivex.Single
import tv.powr.koptional.Optional

/**
 * Decides which ads, if any, go with the entity about to play.
 */
interface AdsProvider {
    /**
     * None when the entity plays without ads.
     */
    fun provideAds(playingEntity: PlayingVideoEntity): Single<Optional<VmapAds>>
}
