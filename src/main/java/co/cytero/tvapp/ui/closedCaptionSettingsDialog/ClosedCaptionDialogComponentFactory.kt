/*
 * Builds the closed caption settings component around a caption settings service and remembers the
 * most recent one, so it can be fetched again later.
 */
package co.cytero.tvapp.ui.closedCaptionSettingsDialog

import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService

object ClosedCaptionDialogComponentFactory {

    private var component: ClosedCaptionSettingsComponent? = null

    fun dependAndGet(captionsSettingService: CaptionsSettingService): ClosedCaptionSettingsComponent {
        return DaggerClosedCaptionSettingsComponent
            .factory()
            .create(captionsSettingService)
            .also {
                component = it
            }
    }

    /**
     * Null until dependAndGet has run at least once.
     */
    fun get(): ClosedCaptionSettingsComponent? = component
}
