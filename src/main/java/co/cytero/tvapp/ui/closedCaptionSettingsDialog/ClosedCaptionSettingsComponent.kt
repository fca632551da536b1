package co.cytero.tvapp.ui.closedCaptionSettingsDialog

import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService

import dagger.BindsInstance
import dagger.Component

/**
 * Carries the caption settings service of the playing video to the closed-caption dialog.
 */
@Component
interface ClosedCaptionSettingsComponent {

    fun captionsSettingService(): CaptionsSettingService

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance captionsSettingService: CaptionsSettingService): ClosedCaptionSettingsComponent
    }
}
