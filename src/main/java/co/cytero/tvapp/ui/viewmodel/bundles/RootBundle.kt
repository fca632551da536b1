/*
 * Drives the bundle flow: optional sign-in, then the bundle list, then a purchase for the chosen
 * item, and finally finishing the activity as success or cancelled. On a fresh start it reads the
 * session type once. If the user is authorized or skipLogin is set, it opens the list straight
 * away. Otherwise it saves an AuthRequested marker in instance state and launches the auth screen.
 * On recreation the marker skips that check, and the auth activity result, matched by request
 * code, opens the list or cancels. Child view models sit in two holders filled by set and emptied
 * by clear, and back presses finish the activity only while no purchase child is held.
 */
package co.cytero.tvapp.ui.viewmodel.bundles

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object RootBundle {
    private const val KEY_ROOT_SCREEN_STATE = "root_screen_state"

    /**
     * Only whether this marker is present matters. writeToParcel writes one placeholder int, which
     * createFromParcel reads and discards so that reads and writes stay in step.
     */
    class AuthRequested : ActivityHolder.SaveInstanceState {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AuthRequested> {
                override fun createFromParcel(parcel: Parcel) =
                    parcel.run {
                        readInt()
                        AuthRequested()
                    }

                override fun newArray(i: Int): Array<AuthRequested?> = arrayOfNulls(i)
            }
        }
    }

    /**
     * Parcels its single int; the write in writeToParcel and the read in the secondary constructor
     * must stay in the same order.
     */
    data class BundleResult(val message: Int) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(message)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<BundleResult> {
            override fun createFromParcel(parcel: Parcel): BundleResult {
                return BundleResult(parcel)
            }

            override fun newArray(size: Int): Array<BundleResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface View {
        fun showAuthScreen(code: Int, withSkipButton: Boolean)
        fun createPurchaseBundleView(): PurchaseBundle.View
        fun createBundleListView(): BundleList.View
        val onBackPressed: Observable<Unit>

        class Impl(private val parentView: ViewGroup) : View {
            // This never emits, so with this view, back handling depends only on the activity
            // holder's system back stream.
            override val onBackPressed: Observable<Unit> = Observable.empty()

            // The cast throws ClassCastException if the parent's context is not an Activity
            // itself.
            override fun showAuthScreen(code: Int, withSkipButton: Boolean) =
                AuthByCodeActivity.startForResult(parentView.context as Activity, code, withSkipButton)

            override fun createPurchaseBundleView(): PurchaseBundle.View =
                PurchaseBundle.View.Impl(parentView.context)

            override fun createBundleListView(): BundleList.View = BundleList.View.Impl(parentView)
        }
    }


    interface ViewModel : Disposable {
        class Impl(
            private val view: View,
            private val skipLogin: Boolean,
            internal val activityHolder: ActivityHolder,
            private val factory: BundleViewModelFactory,
            sessionTypeSource: SessionTypeSource,
            tvDelegate: BundleDelegate
        ) : BaseViewModel(), ViewModel {

            /**
             * Holds the running purchase child; whether it holds anything decides if back presses
             * are honoured below.
             */
            internal val purchaseBundleViewModel = newChildSwapDisposable()
            private val bundleListViewModel = newChildSwapDisposable()

            init {
                // A non-null state means auth was already requested before this view model was
                // recreated, so the session check is skipped and only the auth result below moves
                // the flow on.
                val state = activityHolder.loadInstanceState(KEY_ROOT_SCREEN_STATE) as AuthRequested?
                plusAssign(
                    activityHolder.activityResult
                        .filter { it.requestCode == AUTH_REQUEST_CODE }
                        .subscribeNoErrors {
                            // A successful sign-in opens the list with needCheckVideoAccess set to
                            // true; any other result cancels the whole activity.
                            if (it.result == ActivityHolder.Result.Success) {
                                showBundleList(true)
                            } else {
                                activityHolder.finishWithResult(ActivityHolder.Result.Canceled)
                            }
                        }
                )
                if (state == null) {
                    // take(1) reacts to the current session type only, so later session changes do
                    // not reopen the list or the auth screen.
                    plusAssign(
                        sessionTypeSource
                            .sessionType
                            .take(1)
                            .subscribeNoErrors { sessionType ->
                                if (sessionType.isAuthorized() || skipLogin) {
                                    showBundleList(false)
                                } else {
                                    activityHolder.saveInstanceState(KEY_ROOT_SCREEN_STATE, AuthRequested())
                                    view.showAuthScreen(AUTH_REQUEST_CODE, tvDelegate.hasAuthSkipButton())
                                }
                            }
                    )
                }
                // Back presses from either source are ignored while a purchase child is held, so
                // the flow cannot be finished while the non-cancelable purchase dialog is up.
                plusAssign(
                    Observable.merge(activityHolder.systemBackPressed, view.onBackPressed)
                        .filter { !purchaseBundleViewModel.hasDisposables() }
                        .subscribeNoErrors {
                            activityHolder.finishWithResult(ActivityHolder.Result.Canceled)
                        }
                )
            }

            /**
             * needCheckVideoAccess is true only on the path that returns from the auth screen; an
             * already authorized user or skipLogin passes false.
             */
            private fun showBundleList(needCheckVideoAccess: Boolean) =
                bundleListViewModel.set {
                    factory.createBundleList(view.createBundleListView(), needCheckVideoAccess)
                        .also {
                            // Each subscription is added to the new list view model itself, so it
                            // ends when that list is disposed or replaced.
                            it.plusAssign(
                                it.onBundleItemSelected.subscribeNoErrors { item ->
                                    purchaseBundleViewModel.set { showPurchaseBundle(item) }
                                }
                            )
                            it.plusAssign(
                                it.onBundlePurchased.subscribeNoErrors {
                                    activityHolder.finishWithResult(ActivityHolder.Result.Success)
                                }
                            )
                            it.plusAssign(
                                it.onBundleCancelled.subscribeNoErrors {
                                    activityHolder.finishWithResult(ActivityHolder.Result.Canceled)
                                }
                            )
                        }
                }


            /**
             * Creating the purchase view model starts the purchase at once. Success finishes the
             * activity, while Cancelled and Failed clear the purchase holder, so the list stays
             * and back presses are handled again.
             */
            internal fun showPurchaseBundle(item: BundleItemViewData): PurchaseBundle.ViewModel =
                factory.createPurchaseBundle(view.createPurchaseBundleView(), item).also {
                    it.plusAssign(
                        it.result
                            .subscribeNoErrors { result ->
                                when (result) {
                                    PurchaseBundle.Result.Success ->
                                        activityHolder.finishWithResult(ActivityHolder.Result.Success)
                                    PurchaseBundle.Result.Cancelled,
                                    PurchaseBundle.Result.Failed -> purchaseBundleViewModel.clear()
                                }
                            }
                    )
                }

            companion object {
                /**
                 * This code is passed to the auth screen and matched in the activity-result
                 * filter, so results from other requests are ignored.
                 */
                private const val AUTH_REQUEST_CODE = 198
            }
        }
    }
}
