/*
 * Publishes the system closed-caption preference, meaning the caption locale's three-letter ISO
 * language code and the enabled flag, as an Rx stream of Optional settings. Impl reads both values
 * from the CaptioningManager once at construction and pushes them into two BehaviorSubjects. A
 * change listener keeps those subjects current. combineLatest joins the latest pair into a
 * Setting, and emits None whenever either side is unknown.
 */
package co.cytero.core.data.playback.closedcaptions

import android.content.Context
import android.view.accessibility.CaptioningManager
import co.cytero.extenstions.captioningManager
import co.cytero.extenstions.rx2.Observables
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

interface SystemCaptionsSettingProvider {

    data class Setting(val language: String, val enabled: Boolean)

    val systemCaptionLanguage: Observable<Optional<Setting>>

    class Impl(context: Context) : SystemCaptionsSettingProvider {

        /**
         * BehaviorSubjects replay their latest value, so a subscriber that arrives after
         * construction still gets the current state at once.
         */
        private val languageSource: BehaviorSubject<Optional<String>> = BehaviorSubject.create()
        private val enabledSource: BehaviorSubject<Optional<Boolean>> = BehaviorSubject.create()

        // A setting is only emitted when both the language and the enabled state are known.
        override val systemCaptionLanguage: Observable<Optional<Setting>> =
                Observables.combineLatest(languageSource, enabledSource) { language, enabled ->
                    if (language is Some && enabled is Some) Some(Setting(language.value, enabled.value))
                    else None
                }

        init {
            val manager = context.captioningManager

            if (manager != null) {
                // A null locale becomes None, so the combined stream emits None until the system
                // reports a locale.
                languageSource.onNext(manager.locale?.isO3Language.toOptional())
                enabledSource.onNext(manager.isEnabled.toOptional())

                val listener = object : CaptioningManager.CaptioningChangeListener() {
                    override fun onEnabledChanged(enabled: Boolean) =
                            enabledSource.onNext(enabled.toOptional())

                    override fun onLocaleChanged(locale: Locale?) =
                            languageSource.onNext(locale?.isO3Language.toOptional())
                }

                manager.addCaptioningChangeListener(listener)
            } else {
                // combineLatest emits nothing until both subjects have a value. Pushing None here
                // makes subscribers receive a single None instead of waiting forever.
                languageSource.onNext(None)
                enabledSource.onNext(None)
            }
        }
    }
}
