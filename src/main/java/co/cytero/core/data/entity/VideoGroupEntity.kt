package co.cytero.core.data.entity

/**
 * What a video is played from: a channel, a playlist or a live guide (EPG) channel.
 */
interface VideoGroupEntity {
    val id: Id
    val title: String

    interface Id {
        val value: String
    }
}
