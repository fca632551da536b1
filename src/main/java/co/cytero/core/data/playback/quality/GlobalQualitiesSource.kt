/*
 * Keeps the app-wide default quality in Prefs and exposes it as a BehaviorSubject, so subscribers
 * get the value loaded at construction at once, and every later change after it. setQuality writes
 * Prefs before it emits.
 */
package co.cytero.core.data.playback.quality

import co.cytero.common.utils.Prefs
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface GlobalQualitiesSource {
    val selectedQuality: Observable<Quality>
    fun provideQualities(): Observable<List<Quality>>
    fun setQuality(quality: Quality)

    class Impl() : GlobalQualitiesSource {

        override val selectedQuality: BehaviorSubject<Quality> = BehaviorSubject.create()

        init {
            // A null from Prefs falls back to Auto's resolution of 0; the stored value 0 becomes
            // Auto, and any other value becomes Manual with that height.
            val defaultQuality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0) ?: Quality.Auto.resolution

            val quality = if (defaultQuality == Quality.Auto.resolution) {
                Quality.Auto
            } else {
                Quality.Manual(defaultQuality)
            }

            selectedQuality.onNext(quality)
        }

        override fun provideQualities(): Observable<List<Quality>> {
            return Observable.fromCallable {
                // 0 here stands for Auto, matching Quality.Auto.resolution; every other value
                // becomes a Manual entry, kept in this order.
                listOf(0, 1080, 720, 460, 270, 180).map {
                    if (it == 0) {
                        Quality.Auto
                    } else {
                        Quality.Manual(it)
                    }
                }
            }
        }

        override fun setQuality(quality: Quality) {
            if (quality is Quality.Auto) {
                // Auto clears the key instead of storing a height.
                Prefs.remove(Prefs.Keys.DefaultVideoQuality)
            } else {
                Prefs.set(Prefs.Keys.DefaultVideoQuality, quality.resolution)
            }

            selectedQuality.onNext(quality)
        }
    }
}
