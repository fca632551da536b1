package co.cytero.core.data.entity

import kotlinx.parcelize.Parcelize

/**
 * The uid of a catalogue item (video, movie, episode, series or live event).
 */
@Parcelize
data class VideoId(override val id: String) : PlayableId

fun String.toVideoId() = VideoId(this)

/**
 * A guide channel is played through its own id, so the same string serves as a video id.
 */
fun EpgChannelId.toVideoId() = VideoId(id)

fun VideoId.toEpgChannelId() = EpgChannelId(id)
