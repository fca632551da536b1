/*
 * Declares a read-write captions choice: follow the system, turn captions off, or use one user
 * track given by language, label and player id.
 */
package co.cytero.core.data.playback.closedcaptions

import tv.powr.videoplayer.closedCaption.ClosedCaption

interface CaptionsSettingStorage {

    var captionsType: CaptionsType

    sealed class CaptionsType{
        object System: CaptionsType()
        object TurnOff: CaptionsType()
        data class User(val language: String, val label: String, val id: ClosedCaption.Id): CaptionsType()
    }
}
