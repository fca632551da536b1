/*
 * Adapts the track stream of VideoQualityService to app Quality values for the current video. An
 * empty selection reads as Auto, and a concrete track reads as Manual with its height. The offered
 * list always starts with Auto. Choices made here go back as per-video selections, not as the
 * global default.
 */
package co.cytero.core.data.playback.quality

import io.reactivex.Observable
import tv.powr.koptional.Some

interface CurrentVideoQualitiesSource {
    val selectedQuality: Observable<Quality>
    val videoQualities: Observable<List<Quality>>
    fun setQuality(quality: Quality)

    class Impl(
            private val qualityProcessor: VideoQualityService) : CurrentVideoQualitiesSource {

        override fun setQuality(quality: Quality) {
            qualityProcessor.selectForVideo(quality)
        }

        override val selectedQuality: Observable<Quality> = qualityProcessor.selectedQuality.map {
            if (it is Some) {
                Quality.Manual(it.value.format.height)
            } else {
                Quality.Auto
            }
        }

        override val videoQualities: Observable<List<Quality>> = qualityProcessor.videoQualities.map {
            listOf<Quality>(Quality.Auto) + it.map { Quality.Manual(it.format.height) }
        }
    }
}
