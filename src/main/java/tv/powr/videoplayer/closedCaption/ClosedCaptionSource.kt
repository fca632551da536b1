package tv.powr.videoplayer.closedCaption

import io.reactivex.Observable

/**
 * Something that offers closed captions and lets one be selected.
 */
interface ClosedCaptionSource {
    /**
     * The captions available for the current media.
     */
    val closedCaptions: Observable<List<ClosedCaption>>

    fun selectClosedCaption(closedCaption: ClosedCaption)

    /**
     * Turns captions off.
     */
    fun clearClosedCaptionSelection()
}
