/*
 * Builds the bundle list for the subscription screen by combining each bundle with its resolved
 * channels and the non-purchased subscriptions list, then turning every bundle into a
 * BundleItemViewData. The public loadSubscriptions picks a default-selection rule from the bundle
 * arguments. The shared private loadSubscriptions runs the bundle and non-purchased requests
 * together through a zip. Channels come from the channel cache when present, otherwise from the
 * data repository.
 */
package tv.powr.subscription.ui.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Subscription
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.extenstions.rx2.Singles
import co.cytero.tvapp.ui.viewmodel.bundles.BundleItemViewData
import io.reactivex.Single

class SubscriptionsDataSource(
    private val subscriptionRepository: ISubscriptionRepository,
    private val dataRepository: IDataRepository,
    private val cacheRepository: ICacheRepository,
) {

    /**
     * An AdsFree argument preselects the first bundle. A Product argument preselects the bundle
     * whose id matches recommendedBundleId. A null argument goes down the product path with no
     * metadata or playable id.
     */
    fun loadSubscriptions(args: BundleArgs?): Single<List<BundleItemViewData>> {
        return when (args) {
            is BundleArgs.AdsFree -> loadAdsSubscriptions()
            is BundleArgs.Product -> loadProductSubscriptions(args)
            null -> loadProductSubscriptions(null)
        }
    }

    private fun loadAdsSubscriptions(): Single<List<BundleItemViewData>> {
        // Example: for bundles [X, Y, Z] only X gets true, because the rule looks at the position
        // and ignores the subscription.
        return loadSubscriptions(null, null) { index, _ -> index == 0 }
    }

    private fun loadProductSubscriptions(args: BundleArgs.Product?): Single<List<BundleItemViewData>> {
        return loadSubscriptions(args?.metadata, args?.playableId) { _, subscription ->
            subscription.id == args?.recommendedBundleId?.id
        }
    }

    private fun loadSubscriptions(
        metadata: ContentMetadata?,
        playableId: PlayableId?,
        isSelectedByDefault: (Int, Subscription) -> Boolean
    ): Single<List<BundleItemViewData>> {
        // Both sources must succeed; an error from either, including any channel lookup, fails the
        // whole result. Items keep the order that getBundles returned.
        return Singles.zip(
            getBundles(),
            subscriptionRepository.getNonPurchasedSubscriptions(null)
        ) { bundleInfo, episodes ->
            bundleInfo.mapIndexed { index, subscriptionWithChannel ->
                val subscription = subscriptionWithChannel.subscription
                // Non-product subscriptions missing from the non-purchased list are flagged
                val isPurchasable = subscription.type != "PRODUCT" && episodes.none { it.id == subscription.id }
                // Example: with non-purchased ids [A, B], a bundle C whose type is not "PRODUCT"
                // is created with isPurchasable true, while A would get false.
                BundleItemViewData.create(
                    subscription,
                    metadata,
                    isPurchasable,
                    playableId,
                    isSelectedByDefault(index, subscription),
                    subscriptionWithChannel.channels
                )
            }
        }
    }

    private fun getBundles(): Single<List<SubscriptionWithChannels>> {
        return subscriptionRepository.getBundles()
            .flatMap { bundles ->
                if (bundles.isEmpty()) Single.just(emptyList()) else {
                    val channelRequests = bundles.map { subscription ->
                        getChannels(subscription)
                            .map {
                                SubscriptionWithChannels(
                                    subscription = subscription,
                                    channels = it
                                )
                            }
                    }
                    // The zip combiner receives an untyped array, so each element is cast back.
                    // The result keeps the order of channelRequests.
                    Single.zip(channelRequests) {
                        it.mapNotNull { subscriptions ->
                            subscriptions as? SubscriptionWithChannels
                        }
                    }
                }
            }
    }

    private fun getChannel(id: String): Single<Channel> {
        // The cache is matched on channel code and read once, when the request is built. A cache
        // miss falls back to a network fetch of the channel details.
        val cachedChannel = cacheRepository.getChannels().firstOrNull { it.code == id }
        return cachedChannel?.let { Single.just(it) } ?: dataRepository.getChannelDetails(id)
    }

    private fun getChannels(subscription: Subscription): Single<List<Channel>> {
        return if (subscription.channels.isNullOrEmpty()) Single.just(emptyList())
        else {
            // The non-null assertion relies on the isNullOrEmpty check above.
            val requests = subscription.channels!!.map { getChannel(it) }
            Single.zip(requests) {
                it.mapNotNull { channel -> channel as? Channel }
            }
        }
    }

    private data class SubscriptionWithChannels(
        val subscription: Subscription,
        val channels: List<Channel>
    )
}
