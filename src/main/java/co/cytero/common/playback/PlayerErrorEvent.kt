/*
 * ERROR-typed player event carrying the throwable that caused it.
 */
package co.cytero.common.playback

class PlayerErrorEvent(val throwable: Throwable) : PlayerEvent(EventType.ERROR)
