/*
 * Combines the stored captions choice, the player's available caption tracks and the system
 * caption setting into a list of selectable options, then pushes the resolved choice back to the
 * player. A new selection enters through a subject. One subscription saves it to storage, while
 * the settings stream combines it with the tracks and the system language to mark the selected
 * option. A second subscription in init reads the selected option and either selects a player
 * caption or clears the selection. Declaration order makes sure settings is set up before init
 * uses it.
 */
package co.cytero.core.data.playback.closedcaptions

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.closedCaption.ClosedCaption as PlayerClosedCaption
import tv.powr.videoplayer.closedCaption.ClosedCaptionSource
import tv.powr.videoplayer.closedCaption.isEqual

interface CaptionsSettingService {

    val settings: Observable<List<ClosedCaption>>

    fun selectCaptionsType(type: CaptionsSettingStorage.CaptionsType)

    data class ClosedCaption(
        val selected: Boolean,
        val type: CaptionsSettingStorage.CaptionsType
    )

    class Impl(
        disposable: AddDisposable,
        storage: CaptionsSettingStorage,
        systemCaptionsSettingProvider: SystemCaptionsSettingProvider,
        private val applicationSettings: ApplicationSettings,
        private val closedCaptionSource: ClosedCaptionSource
    ): CaptionsSettingService {

        // This subject has no initial value. The settings stream seeds it with the stored type
        // through startWith, and storage is written only after the first explicit selection.
        private val currentCaptionsType =
            PublishSubject.create<CaptionsSettingStorage.CaptionsType>()

        override fun selectCaptionsType(type: CaptionsSettingStorage.CaptionsType) =
            currentCaptionsType.onNext(type)

        // Emits nothing until all three sources have emitted. replay(1) with refCount shares the
        // latest list between subscribers, and the subscription in init keeps the stream connected
        // while that subscription lives.
        override val settings: Observable<List<ClosedCaption>> = Observables.combineLatest(
            closedCaptionSource.closedCaptions.distinctUntilChanged(),
            currentCaptionsType.startWith(storage.captionsType),
            systemCaptionsSettingProvider.systemCaptionLanguage
        ) { closedCaptions, storedSettings, systemCaptionLanguage ->

            val selectedCaptionType = getSelectedCaptionType(
                closedCaptions,
                storedSettings,
                systemCaptionLanguage
            )

            val captionsTypes = mutableListOf<ClosedCaption>()

            // On TV the System option is left out, so the list begins with TurnOff.
            if(!applicationSettings.isTV()){
                captionsTypes.add(
                    ClosedCaption(
                        selected = selectedCaptionType is CaptionsSettingStorage.CaptionsType.System,
                        type = CaptionsSettingStorage.CaptionsType.System
                    )
                )
            }

            captionsTypes.add(
                ClosedCaption(
                    selected = selectedCaptionType is CaptionsSettingStorage.CaptionsType.TurnOff,
                    type = CaptionsSettingStorage.CaptionsType.TurnOff
                )
            )

            // Only a User choice turns into a player caption that the track entries can be matched
            // against.
            val selectedPlayerCC = (selectedCaptionType as? CaptionsSettingStorage.CaptionsType.User)?.toPlayerClosedCaption()

            val userClosedCaptions = closedCaptions.map {
                ClosedCaption(
                    selected = it.isEqual(selectedPlayerCC),
                    type = CaptionsSettingStorage.CaptionsType.User(
                        language = it.language,
                        label = it.label,
                        it.id
                    )
                )
            }

            // The fixed entries come first, then one User entry for each available track, in
            // source order.
            captionsTypes + userClosedCaptions
        }.distinctUntilChanged().replay(1).refCount()

        private fun getSelectedCaptionType(
            closedCaptions: List<PlayerClosedCaption>,
            storedSettings: CaptionsSettingStorage.CaptionsType,
            systemCaptionLanguage: Optional<SystemCaptionsSettingProvider.Setting>
        ): CaptionsSettingStorage.CaptionsType? {
            // With no tracks, nothing is selected, which makes init clear the player's caption
            // selection.
            if(closedCaptions.isEmpty()) return null
            return when (storedSettings) {
                is CaptionsSettingStorage.CaptionsType.System,
                is CaptionsSettingStorage.CaptionsType.TurnOff -> storedSettings
                is CaptionsSettingStorage.CaptionsType.User ->
                    selectUserCaptionType(closedCaptions, storedSettings, systemCaptionLanguage)
            }
        }

        private fun selectUserCaptionType(
            closedCaptions: List<PlayerClosedCaption>,
            storedSettings: CaptionsSettingStorage.CaptionsType.User,
            systemCaptionLanguage: Optional<SystemCaptionsSettingProvider.Setting>
        ): CaptionsSettingStorage.CaptionsType {
            val selectedUserCaption = storedSettings.toPlayerClosedCaption()

            // A stored user track is kept only while a matching track is still offered. For
            // example, a stored English track with only French available falls through to the next
            // checks.
            if (closedCaptions.any { it.isEqual(selectedUserCaption) }) {
                return storedSettings
            }

            // TV has no System option, so a missing track turns captions off.
            if(applicationSettings.isTV()) return CaptionsSettingStorage.CaptionsType.TurnOff

            //Fallback
            return when (systemCaptionLanguage) {
                is Some<SystemCaptionsSettingProvider.Setting> -> CaptionsSettingStorage.CaptionsType.System
                // Without any system caption setting the fallback is TurnOff. With one it is
                // System, even if that setting is disabled.
                None -> CaptionsSettingStorage.CaptionsType.TurnOff
            }
        }


        init {
            // Saves each change of selection to storage and skips repeats of the same type.
            disposable += subscribeNoErrors(
                currentCaptionsType.distinctUntilChanged()
            ) { storage.captionsType = it }

            // startWith(None) lets the player selection be applied before the system provider
            // emits. The first selected option, if there is one, decides the player caption.
            disposable += subscribeNoErrors(Observables.combineLatest(
                settings.map { it.firstOrNull { it.selected }.toOptional() },
                systemCaptionsSettingProvider.systemCaptionLanguage.startWith(None)
            ) { selectedCaptionType, systemCaptionLanguage ->
                when(selectedCaptionType) {
                    is Some -> {
                        when(val type = selectedCaptionType.value.type) {
                            CaptionsSettingStorage.CaptionsType.System -> {
                                // System captions reach the player only when the system setting
                                // exists and is enabled. They arrive as a caption that carries the
                                // system language and no track id.
                                if(systemCaptionLanguage is Some && systemCaptionLanguage.value.enabled) {
                                    Some(
                                        PlayerClosedCaption(
                                            PlayerClosedCaption.Id.None,
                                            systemCaptionLanguage.value.language,
                                            ""
                                        )
                                    )
                                } else None
                            }

                            CaptionsSettingStorage.CaptionsType.TurnOff -> None
                            is CaptionsSettingStorage.CaptionsType.User -> Some(type.toPlayerClosedCaption())
                        }
                    }
                    None -> None
                }
            }.distinctUntilChanged()) {
                // The distinctUntilChanged above stops repeated equal results from selecting or
                // clearing the player caption again.
                when (it) {
                    is Some -> closedCaptionSource.selectClosedCaption(it.value)
                    None -> closedCaptionSource.clearClosedCaptionSelection()
                }
            }
        }
    }
}
