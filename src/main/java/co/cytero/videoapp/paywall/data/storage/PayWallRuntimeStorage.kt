/*
 * Keeps subscription DTOs in an in-memory list that lives only as long as this object, and looks
 * entries up by their id field.
 */
package co.cytero.videoapp.paywall.data.storage

import co.cytero.common.patterns.Storage
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

internal class PayWallRuntimeStorage : Storage<String, SubscriptionDto> {
    private val cache = mutableListOf<SubscriptionDto>()

    override fun containsKey(key: String): Boolean = all.any { it.id == key }

    /**
     * An unknown id returns a default-constructed SubscriptionDto instead of null, so call
     * containsKey first to tell a miss apart.
     */
    override fun get(key: String): SubscriptionDto = all.firstOrNull { it.id == key } ?: SubscriptionDto()

    override fun plusAssign(value: Collection<SubscriptionDto>) {
        // Appends without removing duplicates; if ids repeat, get returns the first match.
        cache += value
    }

    override fun minusAssign(value: SubscriptionDto) {
        cache -= value
    }

    override fun contains(value: SubscriptionDto): Boolean = all.contains(value)

    override fun clear() = cache.clear()

    override val all: Collection<SubscriptionDto>
        get() = cache
}
