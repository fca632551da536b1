package tv.powr.videoplayer.quality

import io.reactivex.Observable

/**
 * Something that offers video qualities (tracks) and lets one be selected.
 */
interface QualitySource {
    /**
     * The video tracks available for the current media.
     */
    val quality: Observable<List<Quality>>

    fun selectQuality(quality: Quality)

    /**
     * Returns to adaptive selection.
     */
    fun clearQualitySelection()
}
