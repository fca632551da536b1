/*
 * Base player event, tagged with the type that onPlayerEvent filters on.
 */
package co.cytero.common.playback

open class PlayerEvent(val eventType: EventType)
