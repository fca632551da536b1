package co.cytero.core.data.entity

import android.os.Parcelable

/**
 * Anything the play-URL service can be asked about: a catalogue video ([VideoId]) or a live guide
 * channel ([EpgChannelId]). [id] is the raw server id.
 */
interface PlayableId : Parcelable {
    val id: String
}
