package co.cytero.core.data.playback.closedcaptions

import tv.powr.videoplayer.closedCaption.ClosedCaption

/**
 * The player caption a stored user choice stands for.
 */
internal fun CaptionsSettingStorage.CaptionsType.User.toPlayerClosedCaption(): ClosedCaption =
    ClosedCaption(id = id, language = language, label = label)
