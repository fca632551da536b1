package co.cytero.videoapp.paywall.expose.dependencies.network

import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto
import io.reactivex.Single

/**
 * The host app's source of the subscriptions on sale.
 */
interface ExternalSubscriptionApi {

    fun getSubscriptions(): Single<List<SubscriptionDto>>
}
