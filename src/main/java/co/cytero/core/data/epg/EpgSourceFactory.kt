/*
 * Creates a separate EpgSource for each EPG ID from shared dependencies, so every call gets its
 * own replayed stream and its own error subject.
 */
package co.cytero.core.data.epg

interface EpgSourceFactory {

    fun create(epgId: String): EpgSource

    class Impl(
        private val epgApiService: EpgApiService,
        private val timelineProvider: TimelineProvider,
        private val epgConverter: EpgConverter,
    ) : EpgSourceFactory {

        override fun create(epgId: String): EpgSource =
            EpgSource.Impl(epgApiService, timelineProvider, epgConverter, epgId)
    }
}
