/*
 * Adapts a Funnel model to ExternalFunnelProvider by reading its title, features and bundle id.
 */
package co.cytero.di.dependencies.paywall.services

import co.cytero.core.api.model.Funnel
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider

class FunnelProviderImpl(private val funnel: Funnel): ExternalFunnelProvider {
    override fun getTitle(): String? = funnel.title

    /**
     * toList returns a new list rather than the funnel's own collection.
     */
    override fun getPerks(): List<String> = funnel.features.toList()

    override fun getBundleId(): String? = funnel.bundleId
}
