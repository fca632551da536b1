/*
 * Builds PayWallViewModel instances for the lifecycle ViewModelProvider, using dependencies
 * supplied through the injected constructor.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData
import co.cytero.videoapp.services.purchase.PurchaseService
import javax.inject.Inject

@Deprecated(message = "Not supported")
class PayWallViewModelFactory @Inject constructor(
        private val interactor: PayWallInteractor,
        private val payWallMapper: Mapper<PayWallSubscriptionInfo, PayWallViewData>,
        private val billingPurchaseStatusMapper: Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus>,
        private val schedulers: SchedulersSet
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and every call returns a new PayWallViewModel cast to T. The cast only
     * holds when PayWallViewModel or one of its supertypes is requested, and any other class fails
     * with a ClassCastException where the caller uses the result.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
            PayWallViewModel(interactor, payWallMapper, billingPurchaseStatusMapper, schedulers) as T
}
