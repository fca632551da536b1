/*
 * Turns the interactor's subscription info and purchase status into presentation models and
 * exposes them as main-thread streams, alongside a stream of navigation events. Both data streams
 * subscribe as soon as the view model is built and cache their latest value, so a view that
 * subscribes later still receives it.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel

import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData
import co.cytero.videoapp.services.purchase.PurchaseService
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject

@Deprecated(message = "Not supported")
class PayWallViewModel(
        private val interactor: PayWallInteractor,
        private val payWallViewDataMapper: Mapper<PayWallSubscriptionInfo, PayWallViewData>,
        private val purchaseStatusMapper: Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus>,
        schedulers: SchedulersSet
) : BaseViewModel() {
    private val subscriptionInfoSubject = ReplaySubject.createWithSize<PayWallViewData>(1)
    val payWallViewData: Observable<PayWallViewData> = interactor
            .getSubscription()
            .map(payWallViewDataMapper::map)
            .toObservable()
            .subscribeOn(schedulers.io)
            .subscribeWith(subscriptionInfoSubject)
            .observeOn(schedulers.main)

    private val statusSubject = ReplaySubject.createWithSize<PresentationPurchaseStatus>(1)
    val purchaseStatus: Observable<PresentationPurchaseStatus> = interactor
            .purchaseStatus
            .map { purchaseStatusMapper.map(it) }
            .subscribeOn(schedulers.io)
            .subscribeWith(statusSubject)
            .observeOn(schedulers.main)

    /**
     * Unlike the replay subjects, this subject stores nothing, so a close event sent while no view
     * is subscribed is lost.
     */
    private val navigationSubject = PublishSubject.create<NavigationAction>()
    val navigationAction: Observable<NavigationAction> = navigationSubject
            .observeOn(schedulers.main)

    fun buy(activity: ActivityHolder) {
        // The purchase subscription is passed to the base class's plusAssign rather than kept in
        // this class.
        plusAssign(
            interactor.purchase(activity)
                .subscribe()
        )
    }

    fun onCloseClicked() {
        navigationSubject.onNext(NavigationAction.Close)
    }

    sealed class NavigationAction {
        object Close : NavigationAction()
    }
}
