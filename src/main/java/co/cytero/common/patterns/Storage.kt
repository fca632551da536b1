package co.cytero.common.patterns

/**
 * A keyed collection of values, looked up by a key that each value carries.
 */
interface Storage<K, V> {

    val all: Collection<V>

    fun containsKey(key: K): Boolean

    operator fun get(key: K): V

    operator fun plusAssign(value: Collection<V>)

    operator fun minusAssign(value: V)

    operator fun contains(value: V): Boolean

    fun clear()
}
