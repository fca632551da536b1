package co.cytero.tvapp

/**
 * Seek positions for the transport bar: every interval ms from 0 up to the duration. A duration
 * or interval that is not positive (unknown length, live streams) gives no positions.
 */
class PlaybackSeekDataProvider(
    private val duration: Long,
    private val interval: Long
) : androidx.leanback.widget.PlaybackSeekDataProvider() {

    private val positions: LongArray by lazy {
        if (duration <= 0 || interval <= 0) {
            LongArray(0)
        } else {
            LongArray((duration / interval).toInt() + 1) { it * interval }
        }
    }

    override fun getSeekPositions(): LongArray = positions
}
