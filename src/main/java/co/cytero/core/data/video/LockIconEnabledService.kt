/*
 * Tracks whether a lock icon should be shown, as a flag that starts true and, within one instance,
 * can only move from true to false. update() loads the consumer and, while the flag is still true
 * and the consumer has a funnel, sets the flag from whether the subscription repository reports no
 * purchased bundles. notifyBundlePurchased() clears the flag directly.
 */
package co.cytero.core.data.video

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.data.ConsumerProvider
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject

interface LockIconEnabledService : LockIconEnabledSource {

    fun update(): Completable

    fun notifyBundlePurchased()

    class Impl(
        private val subscriptionRepository: ISubscriptionRepository,
        private val consumerProvider: ConsumerProvider
    ) : LockIconEnabledService {

        override val lockIconEnabled = BehaviorSubject.createDefault(true)

        override fun update(): Completable {
            return consumerProvider.getConsumer()
                .flatMapCompletable { consumer ->
                    if (consumer.funnel == null || lockIconEnabled.value != true) {
                        lockIconEnabled.onNext(false)
                        Completable.complete()
                    } else {
                        subscriptionRepository.getPurchasedBundles()
                            .doOnSuccess { purchasedBundles ->
                                lockIconEnabled.onNext(purchasedBundles.isNullOrEmpty())
                            }
                            .ignoreElement()
                    }
                }
        }

        override fun notifyBundlePurchased() = lockIconEnabled.onNext(false)
    }
}
