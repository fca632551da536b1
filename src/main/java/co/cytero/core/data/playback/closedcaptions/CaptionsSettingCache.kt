/*
 * Keeps the captions choice in a plain property, starting at TurnOff on TV and at System on other
 * devices.
 */
package co.cytero.core.data.playback.closedcaptions

import co.cytero.videoapp.util.ApplicationSettings

class CaptionsSettingCache(private val applicationSettings: ApplicationSettings): CaptionsSettingStorage {

    override var captionsType: CaptionsSettingStorage.CaptionsType = if(applicationSettings.isTV())
        CaptionsSettingStorage.CaptionsType.TurnOff else  CaptionsSettingStorage.CaptionsType.System

}
