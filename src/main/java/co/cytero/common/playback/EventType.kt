package co.cytero.common.playback

/**
 * The kinds of [PlayerEvent] a player container publishes.
 */
enum class EventType {
    ERROR,
}
