package co.cytero.tvapp.ui.viewmodel.epg.viewdata

/**
 * One cell of a channel's guide row, from start to end (ms, clipped to the timeline). duration is
 * the label of the airing time, e.g. "10:00 - 10:30".
 */
sealed class EpgProgram {
    abstract val start: Long
    abstract val end: Long
    abstract val duration: String

    /**
     * A gap with no program.
     */
    data class Space(
        override val start: Long,
        override val end: Long,
        override val duration: String
    ) : EpgProgram()

    data class Program(
        override val start: Long,
        override val end: Long,
        override val duration: String,
        val title: String,
        val description: String,
        val category: String
    ) : EpgProgram()
}
