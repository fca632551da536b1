/*
 * Measures how long each EPG channel stays selected and reports it as watched or skipped when its
 * session ends. Each notifyStart ends the previous session first, so at most one pending report
 * exists. The report runs when the child disposable is cleared, which happens through notifyStop
 * or the next notifyStart.
 */
package co.cytero.core.analytics

import co.cytero.core.data.platform.TimeProvider
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData

interface EpgAnalyticsService {
    fun notifyStart(channel: EpgViewData.Channel)
    fun notifyStop()

    class Impl(
            addDisposable: AddDisposable,
            private val timeProvider: TimeProvider,
            private val epgAnalytics: EpgAnalytics
    ) : EpgAnalyticsService {
        // A child of the supplied disposable, so clearing it ends only this service's session.
        private val disposable: Disposables = addDisposable.newChildDisposable()

        override fun notifyStart(channel: EpgViewData.Channel) {
            // Reports the previous channel before the new start time is taken.
            notifyStop()

            val startedAt = timeProvider.getTimeSinceBoot()

            // Reports the watch time once this channel's session is disposed
            disposable += Observables.doOnDispose {
                // Integer seconds; for example, 4,900 ms gives 4 and a skip, while 5,000 ms gives
                // 5 and a watch.
                val timeSpent = (timeProvider.getTimeSinceBoot() - startedAt) / SECOND_MS
                if (timeSpent >= MIN_WATCH_TIME) {
                    epgAnalytics.trackWatched(channel.id, channel.title, timeSpent)
                } else {
                    epgAnalytics.trackSkipped(channel.id, channel.title)
                }
            }
        }

        override fun notifyStop() {
            disposable.clear()
        }

        private companion object {
            private const val SECOND_MS = 1000L
            /**
             * In seconds, matching the value it is compared with.
             */
            private const val MIN_WATCH_TIME = 5L
        }
    }
}
