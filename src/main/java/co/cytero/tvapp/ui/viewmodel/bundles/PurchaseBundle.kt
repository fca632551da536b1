/*
 * Runs one in-app purchase for a selected bundle item behind a blocking progress dialog and
 * reports how it ended. The view model first subscribes to the purchase service's status stream.
 * Each status is mapped to a presentation status and handled on the main scheduler, where it may
 * show a toast and emit a Result. Only after that subscription is in place does it start the
 * purchase, so a status sent as soon as purchaseItem runs can still be seen. Disposing the view
 * model ends its subscriptions and then dismisses the dialog that the view put up when it was
 * built.
 */
package co.cytero.tvapp.ui.viewmodel.bundles

import android.content.Context
import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.services.purchase.PurchaseService
import co.cytero.videoapp.ui.util.AlertHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object PurchaseBundle {
    enum class Result {
        Success, Failed, Cancelled
    }

    interface View {
        fun showSuccessMessage(message: String)
        fun showFailedMessage(message: String)
        fun destroy()

        /**
         * The dialog is built and shown in the field initializer, so constructing this view puts
         * up a non-cancelable progress overlay at once, and it stays until destroy is called.
         */
        class Impl(private val context: Context) : View {
            private val dialog =
                MaterialAlertDialogBuilder(context, R.style.ThemeProgressDialog)
                    .setCancelable(false)
                    .setView(R.layout.tv_view_overlay_progress)
                    .show()

            init {
                // Clearing the window background leaves only the overlay layout visible; the safe
                // call is needed because the dialog window is nullable.
                dialog.window?.setBackgroundDrawable(null)
            }

            override fun showSuccessMessage(message: String) =
                AlertHelper.toast(context, message)

            override fun showFailedMessage(message: String) =
                AlertHelper.toast(context, message)

            override fun destroy() {
                dialog.dismiss()
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val result: Observable<Result>

        class Impl(
            private val view: View,
            activityHolder: ActivityHolder,
            schedulersSet: SchedulersSet,
            purchaseService: PurchaseService,
            purchaseStatusMapper: Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus>,
            bundleItem: BundleItemViewData
        ) : BaseViewModel(), ViewModel {
            // A PublishSubject replays nothing, so a subscriber gets only results emitted after it
            // subscribes.
            override val result: Subject<Result> = PublishSubject.create()


            init {
                plusAssign(
                    purchaseService.status
                        .map(purchaseStatusMapper::map)
                        .observeOn(schedulersSet.main)
                        .subscribeNoErrors {
                            // Initiated is ignored and Cancelled emits without any message; Failed
                            // and Completed toast their message before emitting.
                            when (it) {
                                PresentationPurchaseStatus.Initiated -> {
                                    // still in progress, wait for the final status
                                }
                                is PresentationPurchaseStatus.Failed -> {
                                    view.showFailedMessage(it.message)
                                    result.onNext(Result.Failed)
                                }
                                is PresentationPurchaseStatus.Completed -> {
                                    view.showSuccessMessage(it.message)
                                    result.onNext(Result.Success)
                                }
                                PresentationPurchaseStatus.Cancelled -> {
                                    result.onNext(Result.Cancelled)
                                }
                            }
                        }
                )

                // Only a subscription type of exactly "PRODUCT" gives a Consumable request, which
                // also carries the playable id; requireNotNull throws IllegalArgumentException
                // from this constructor if that id is null. Any other type, including "product" in
                // lower case, gives a NonConsumable request without it.
                val request =
                    if (bundleItem.subscription.type == "PRODUCT") {
                        requireNotNull(bundleItem.playableId).let { playableId ->
                            PurchaseService.PurchaseRequest.Consumable(
                                activityHolder, bundleItem.subscription.productId,
                                bundleItem.bundleId.id, bundleItem.subscription.paymentFrequency,
                                playableId.id
                            )
                        }
                    } else {
                        PurchaseService.PurchaseRequest.NonConsumable(
                            activityHolder, bundleItem.subscription.productId,
                            bundleItem.bundleId.id, bundleItem.subscription.paymentFrequency
                        )
                    }
                purchaseService.purchaseItem(request)
            }

            // The base class disposes the subscriptions first, so no result can be emitted after
            // the dialog has been dismissed.
            override fun dispose() {
                super.dispose()
                view.destroy()
            }
        }
    }
}
