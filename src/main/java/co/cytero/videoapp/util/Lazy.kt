package co.cytero.videoapp.util

/**
 * lazy without synchronization, for values only ever read on one thread (the main thread).
 */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
