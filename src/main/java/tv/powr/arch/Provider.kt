package tv.powr.arch

/**
 * Gives a value on each read.
 */
interface Provider<out T : Any> {
    val value: T
}
