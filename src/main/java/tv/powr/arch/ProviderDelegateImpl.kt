/*
 * Yields a value by running the initializer anew on every read, without caching.
 */
package tv.powr.arch

class ProviderDelegateImpl<out T : Any> (
    private val initializer: () -> T
) : Provider<T> {
    override val value: T
        get() = initializer()
}
