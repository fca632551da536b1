package co.cytero.videoapp.ui.viewmodel.playback.settings.captions

import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.videoapp.R
import java.util.Locale

/**
 * One entry of the captions list: its title, whether it is the current choice, and the setting
 * it stands for.
 */
data class CaptionSettingViewData(
    val title: String,
    val selected: Boolean,
    val closedCaption: CaptionsSettingService.ClosedCaption,
) {
    companion object {
        /**
         * A player caption is titled by its label, or by its language's name when it has none.
         */
        fun create(closedCaption: CaptionsSettingService.ClosedCaption, resources: StringResources): CaptionSettingViewData {
            val title = when (val type = closedCaption.type) {
                CaptionsSettingStorage.CaptionsType.System -> resources.getString(R.string.player_captions_system)
                CaptionsSettingStorage.CaptionsType.TurnOff -> resources.getString(R.string.player_captions_off)
                is CaptionsSettingStorage.CaptionsType.User -> type.label.ifEmpty {
                    Locale.forLanguageTag(type.language).displayLanguage.ifEmpty { type.language }
                }
            }
            return CaptionSettingViewData(title, closedCaption.selected, closedCaption)
        }
    }
}
