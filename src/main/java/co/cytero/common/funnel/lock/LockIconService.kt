/*
 * Sets and publishes the lock-icon flag on cached video items, but only after the consumer
 * provider yields a consumer whose funnel is non-null. The first stream reacts to each
 * lock-icon-enabled value: it recomputes the flag on every cached item and emits the items whose
 * flag is set. The second stream sets the flag on each item as it is put into the cache, using the
 * latest enabled value. Both subscriptions start in the constructor and share the disposables
 * container.
 */
package co.cytero.common.funnel.lock

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.video.LockIconEnabledSource
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

@Deprecated(message ="Will be removed after migration to new discover. use: LockIconEnabledService")
class LockIconService(
    private val cacheRepository: ICacheRepository,
    private val consumerProvider: ConsumerProvider,
    private val lockIconEnabledSource: LockIconEnabledSource
) : ILockIconService {

    /**
     * A PublishSubject does not replay, so a subscriber to lockIconsToShow only receives lists
     * computed after it subscribes.
     */
    private val lockIconsToShowSubject = PublishSubject.create<List<VideoItem>>()

    override val lockIconsToShow: Observable<List<VideoItem>> = lockIconsToShowSubject

    private val disposables = CompositeDisposable()

    init {
        disposables.add(
            getConsumerWithFunnel()
                .flatMapObservable { lockIconEnabledSource.lockIconEnabled }
                .map { lockIconEnabled ->
                    cacheRepository.getAllItems().values
                        .onEach {
                            // The cached item is changed in place before filtering, so items that
                            // no longer qualify are reset to false rather than keeping an old
                            // true.
                            it.isLockIconVisible = getLockIconVisibility(it, lockIconEnabled)
                        }
                        .filter { it.isLockIconVisible }
                }
                .subscribe {
                    lockIconsToShowSubject.onNext(it)
                }
        )
        disposables.add(
            getConsumerWithFunnel()
                .flatMapObservable {
                    // withLatestFrom drops puts that happen before lockIconEnabled has emitted
                    // once; those items get their flag on the next full recompute.
                    cacheRepository
                        .onPutItem()
                        .withLatestFrom(
                            lockIconEnabledSource.lockIconEnabled,
                            BiFunction { t1: VideoItem, t2: Boolean ->
                                t1 to t2
                            }
                        )
                }
                .subscribe { (item, lockIconEnabled) ->
                    item.isLockIconVisible = getLockIconVisibility(item, lockIconEnabled)
                }
        )
    }

    private fun getConsumerWithFunnel() = consumerProvider
        .getConsumer()
        .filter { it.funnel != null }

    /**
     * Example: with the icon enabled, a paid item that is neither live nor a series gives true;
     * the same item marked freeToWatch gives false; with the icon disabled, every item gives
     * false.
     */
    private fun getLockIconVisibility(
        videoItem: VideoItem,
        lockIconEnabled: Boolean
    ) = lockIconEnabled &&
        !videoItem.freeToWatch &&
        !videoItem.isLiveEvent &&
        !videoItem.isSeries
}
