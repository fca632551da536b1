/*
 * Builds the view models of the bundle screens, one method per screen, each wiring the given view
 * to services taken from the shared dependencies. Impl keeps the bundle arguments, the login-skip
 * flag and the activity holder once and hands them to the view models that use them. The root view
 * model also receives the factory itself.
 */
package co.cytero.tvapp.ui.viewmodel.bundles

import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.util.ActivityHolder
import co.cytero.di.dependencies.BundleDependencies

interface BundleViewModelFactory {
    fun createRootBundle(view: RootBundle.View): RootBundle.ViewModel
    fun createBundleList(view: BundleList.View, needCheckVideoAccess: Boolean): BundleList.ViewModel
    fun createPurchaseBundle(view: PurchaseBundle.View, bundleItem: BundleItemViewData): PurchaseBundle.ViewModel

    /**
     * skipLogin defaults to false and reaches only the root view model; args may be null and reach
     * only the bundle list.
     */
    class Impl(
        private val args: BundleArgs?,
        private val skipLogin: Boolean = false,
        private val activityHolder: ActivityHolder,
        private val dependencies: BundleDependencies
    ) : BundleViewModelFactory {

        /**
         * Passing this gives the root view model a factory for the other bundle screens' view
         * models.
         */
        override fun createRootBundle(view: RootBundle.View): RootBundle.ViewModel =
            RootBundle.ViewModel.Impl(
                view,
                skipLogin,
                activityHolder,
                this,
                dependencies.provideSessionTypeSource(),
                dependencies.provideBundleTvDelegate()
            )

        override fun createBundleList(view: BundleList.View, needCheckVideoAccess: Boolean): BundleList.ViewModel =
            BundleList.ViewModel.Impl(
                view = view,
                args = args,
                isVisible = activityHolder.visibility,
                needCheckVideoAccess = needCheckVideoAccess,
                schedulersSet = dependencies.provideSchedulersSet(),
                consumerProvider = dependencies.provideConsumerProvider(),
                stringResources = dependencies.provideStringResources(),
                bundleDelegate = dependencies.provideBundleTvDelegate(),
                videoAccessProvider = dependencies.provideVideoAccessProvider(),
                subscriptionsDataSource = dependencies.provideSubscriptionsDataSource(),
                adsFreeAccessProvider = dependencies.provideAdsFreeAccessProvider(),
                screenAnalytics = dependencies.provideScreenAnalytics()
            )

        /**
         * The chosen item is handed over whole rather than looked up by id, so its price, trial
         * and subscription travel with it into the purchase view model.
         */
        override fun createPurchaseBundle(
            view: PurchaseBundle.View,
            bundleItem: BundleItemViewData
        ): PurchaseBundle.ViewModel = PurchaseBundle.ViewModel.Impl(
            view = view,
            activityHolder = activityHolder,
            purchaseService = dependencies.providePurchaseService(),
            purchaseStatusMapper = dependencies.providePurchaseStatusMapper(),
            schedulersSet = dependencies.provideSchedulersSet(),
            bundleItem = bundleItem
        )
    }
}
