/*
 * Shows a TV screen that lists subscription bundles and products for purchase. ViewModel.Impl sets
 * the title and privacy text, then loads on start and on every retry click. Each load first shows
 * the progress state, then takes a path chosen by the args type: an ads-free access check, a video
 * access check, or a plain load. The outcome becomes a Result that is mapped to content, empty,
 * error or a purchased event. View.Impl renders those states by fading its views in and out, binds
 * items into a RecyclerView, and reports item clicks through onItemClicked, which the view model
 * re-exposes unchanged.
 */
package co.cytero.tvapp.ui.viewmodel.bundles

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.VideoAccessProvider
import co.cytero.core.ui.SpacesItemDecoration
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.animateScale
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.show
import co.cytero.extenstions.visible
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import kotlin.properties.Delegates

import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.settings.ConsumerSettingsUtil
import tv.powr.subscription.ui.data.SubscriptionsDataSource

object BundleList {
    /**
     * A focused item is drawn 5% larger than its normal size, and returns to 1f when it loses
     * focus.
     */
    private const val SCALE_FACTOR_FOCUSED_VIEW = 1.05f
    private const val SCALE_FACTOR_DEFAULT_VIEW = 1f

    interface View {
        fun showProgressState()

        fun showContentState(items: List<BundleItemViewData>)

        fun showErrorState()

        fun showEmptyState()

        fun setTitle(text: String)

        fun setPrivacy(privacyUrl: String, termsUrl: String, message: String)

        val onItemClicked: Observable<BundleItemViewData>

        val retry: Observable<Unit>

        fun smoothScrollToPosition(index: Int)

        class Impl(
            private val view: ViewGroup
        ) : View {
            // A PublishSubject keeps no history, so clicks made before anyone subscribes are not
            // delivered later.
            override val onItemClicked = PublishSubject.create<BundleItemViewData>()
            private val adapter = object : RecyclerView.Adapter<ItemHolder>() {
                // Every new list re-renders and lets the default item take focus again
                var items by Delegates.observable(emptyList<BundleItemViewData>()) { _, _, _ ->
                    needFocusDefaultItem = true
                    notifyDataSetChanged()
                }
                // Focus is requested once per list: the first bound item with selectedByDefault
                // clears this flag. If the list has no such item, the flag stays set until the
                // next list arrives.
                var needFocusDefaultItem = false

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder = ItemHolder(
                    parent)

                override fun onBindViewHolder(holder: ItemHolder, position: Int) {
                    val data = items[position]
                    // Binding passes the subject's onNext as the click callback, so a click on any
                    // row becomes an onItemClicked emission.
                    holder.bind(data, onItemClicked::onNext)
                    if (needFocusDefaultItem && data.selectedByDefault) {
                        needFocusDefaultItem = false
                        // Requesting focus also fires the holder's focus listener, so the default
                        // item is scaled up and marked selected.
                        holder.itemView.requestFocus()
                    }
                }

                override fun getItemCount(): Int = items.size
            }
            // Turning off child and padding clipping lets an item scaled to 1.05 draw past the
            // list and its padding instead of being cut off.
            private val recycle: RecyclerView = view.find<RecyclerView>(R.id.list).apply {
                itemAnimator = DefaultItemAnimator()
                layoutManager = LinearLayoutManager(view.context)
                // Items are spaced by the big_margin dimension, converted to whole pixels.
                addItemDecoration(SpacesItemDecoration(view.resources.getDimensionPixelSize(R.dimen.big_margin)))
                adapter = this@Impl.adapter

                clipChildren = false
                clipToPadding = false
            }
            private val progress: android.view.View = view.find(R.id.loading_view)
            private val error: android.view.View = view.find(R.id.view_error_state)
            private val title: TextView = view.find(R.id.title)
            private val privacyMessage: TextView = view.find(R.id.privacy_message)
            private val titlesContainer: android.view.View = view.find(R.id.title_container)

            // INVISIBLE keeps the view's space in the layout, unlike GONE, so the title area does
            // not collapse while it is hidden.
            private val fadeOutAction: (android.view.View) -> Unit = { it.visibility = android.view.View.INVISIBLE }
            private val empty: TextView = view.find(R.id.empty_state)

            // Each state method sets the same four main views so that only one of progress, list,
            // error or empty is shown. The items are handed to the adapter before the list fades
            // in.
            override fun showContentState(items: List<BundleItemViewData>) {
                adapter.items = items
                progress.setVisibilityWithFade(false)
                recycle.setVisibilityWithFade(true)
                error.setVisibilityWithFade(false)
                empty.setVisibilityWithFade(false)

                // The title and privacy message are visible in the content and empty states, and
                // hidden in the progress and error states.
                titlesContainer.setVisibilityWithFade(true)
                privacyMessage.setVisibilityWithFade(true)
            }

            override fun showProgressState() {
                progress.setVisibilityWithFade(true)
                recycle.setVisibilityWithFade(false)
                error.setVisibilityWithFade(false)
                empty.setVisibilityWithFade(false)

                titlesContainer.setVisibilityWithFade(false, action = fadeOutAction)
                privacyMessage.setVisibilityWithFade(false, action = fadeOutAction)
            }

            override fun showErrorState() {
                progress.setVisibilityWithFade(false)
                recycle.setVisibilityWithFade(false)
                error.setVisibilityWithFade(true)
                empty.setVisibilityWithFade(false)

                titlesContainer.setVisibilityWithFade(false, action = fadeOutAction)
                privacyMessage.setVisibilityWithFade(false, action = fadeOutAction)
            }

            // Retry comes from clicks on the reload button inside the error view, so it can only
            // fire while that view is on screen.
            override val retry = error
                .find<android.view.View>(R.id.reload)
                .clicks()

            override fun showEmptyState() {
                progress.setVisibilityWithFade(false)
                recycle.setVisibilityWithFade(false)
                error.setVisibilityWithFade(false)
                empty.setVisibilityWithFade(true)

                titlesContainer.setVisibilityWithFade(true)
                privacyMessage.setVisibilityWithFade(true)
            }

            override fun setTitle(text: String) {
                title.setText(text)
            }

            override fun setPrivacy(privacyUrl: String, termsUrl: String, message: String) {
                privacyMessage.text = message
            }

            override fun smoothScrollToPosition(index: Int) {
                recycle.smoothScrollToPosition(index)
            }

            class ItemHolder(
                parent: ViewGroup
            ) : RecyclerView.ViewHolder(parent.inflate(R.layout.tv_list_item_bundle)) {
                private val title: TextView = itemView.find(R.id.title)
                private val descriptionView: TextView = itemView.find(R.id.description)
                private val price: TextView = itemView.find(R.id.price)
                private val trialView: TextView = itemView.find(R.id.trial)
                private val period: TextView = itemView.find(R.id.duration)

                init {
                    // Focus drives both the selected state, which selectors can style, and the
                    // scale animation.
                    itemView.setOnFocusChangeListener { v, hasFocus ->
                        v.isSelected = hasFocus
                        val scaleFactor = if (hasFocus) {
                            SCALE_FACTOR_FOCUSED_VIEW
                        } else {
                            SCALE_FACTOR_DEFAULT_VIEW
                        }
                        v.animateScale(targetX = scaleFactor, targetY = scaleFactor)
                    }
                }

                /**
                 * The click listener is set again on each bind, so a recycled holder always
                 * reports the item it shows now.
                 */
                fun bind(item: BundleItemViewData, onItemClicked: (BundleItemViewData) -> Unit) {
                    ViewUtil.showHtmlText(title, item.title)
                    // Products always show the unlimited-access string, while other items show
                    // their own description.
                    val description = if (item.isProduct) {
                        itemView.context.getString(R.string.get_unlimited_access)
                    } else {
                        item.description
                    }

                    descriptionView.text = description
                    // The description is hidden when it is null, which can only happen for items
                    // that are not products.
                    descriptionView.visible = description != null

                    // The trial text is formatted on every bind, but the view is shown only when
                    // item.trial is non-null.
                    val trialText = itemView.context.getString(R.string.trial_format, item.trial)
                    trialView.text = trialText
                    trialView.visible = item.trial != null

                    // For Available, both price and period are shown; for OneTime the period text
                    // is empty but its view stays shown. For Purchased, a fixed label replaces the
                    // price and the period is hidden. For Unavailable, both are hidden.
                    when (item.price) {
                        is BundleItemViewData.Price.Available -> {
                            val periodText = when (item.price.duration) {
                                BundleItemViewData.Duration.Monthly -> itemView.context.getString(R.string.per_month)
                                BundleItemViewData.Duration.Annual -> itemView.context.getString(R.string.per_year)
                                BundleItemViewData.Duration.OneTime -> ""
                            }
                            price.text = item.price.price
                            period.text = periodText
                            price.show()
                            period.show()
                        }

                        BundleItemViewData.Price.Purchased -> {
                            price.setText(R.string.purchased)
                            price.show()
                            period.hide()
                        }

                        BundleItemViewData.Price.Unavailable -> {
                            price.hide()
                            period.hide()
                        }
                    }

                    itemView.setOnClickListener {
                        onItemClicked(item)
                    }
                }
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val onBundleItemSelected: Observable<BundleItemViewData>
        val onBundlePurchased: Observable<Unit>
        val onBundleCancelled: Observable<Unit>

        class Impl(
            view: View,
            private val args: BundleArgs?,
            isVisible: Observable<Boolean>,
            needCheckVideoAccess: Boolean,
            schedulersSet: SchedulersSet,
            consumerProvider: ConsumerProvider,
            stringResources: StringResources,
            bundleDelegate: BundleDelegate,
            videoAccessProvider: VideoAccessProvider,
            adsFreeAccessProvider: AdsFreeAccessProvider,
            private val subscriptionsDataSource: SubscriptionsDataSource,
            screenAnalytics: ScreenAnalytics
        ) : BaseViewModel(),
            ViewModel {
            // The view's click stream is passed straight through, with no filtering or thread
            // change.
            override val onBundleItemSelected = view.onItemClicked
            override val onBundlePurchased = PublishSubject.create<Unit>()
            override val onBundleCancelled = PublishSubject.create<Unit>()

            init {
                // The app name is put into the privacy confirmation message.
                val brandName = stringResources.getString(R.string.app_name)
                // Only AdsFree args get the ads-free title; Product, null and any other args get
                // the subscriptions title.
                when (args) {
                    is BundleArgs.AdsFree -> {
                        view.setTitle(stringResources.getString(R.string.ads_free_title))
                    }

                    else -> {
                        view.setTitle(stringResources.getString(R.string.subscriptions_for_video_title))
                    }
                }

                // Each emitted consumer refreshes the privacy text from that consumer's settings.
                // The subscription is added to the view model with +=.
                this += consumerProvider.getConsumer().subscribeNoErrors {
                    val consumerSettings = ConsumerSettingsUtil.getConsumerSettings(it)
                    view.setPrivacy(
                        privacyUrl = consumerSettings.privacyUrl,
                        termsUrl = consumerSettings.termsUrl,
                        message = stringResources.getString(R.string.confirm_privacy_message, brandName)
                    )
                }
                // startWith(Unit) starts the first load without a click. doOnNext shows progress
                // before each attempt, and switchMap drops an unfinished load when a new retry
                // arrives.
                this += view
                    .retry
                    .startWith(Unit)
                    .doOnNext {
                        view.showProgressState()
                    }
                    .switchMap {
                        // The args type picks the load path. AdsFree and Product may skip the list
                        // entirely when access is already held. Null or any other args load every
                        // item unfiltered.
                        when (args) {
                            is BundleArgs.AdsFree -> {
                                adsFreeAccessProvider
                                    .hasAdsFreeAccess()
                                    .flatMapObservable { hasAdsFreeAccess ->
                                        if (hasAdsFreeAccess) {
                                            // With ads-free access already held, no list is loaded
                                            // and the stream reports the bundle as purchased.
                                            Observable.just(Result.BundleAlreadyPurchased)
                                        } else {
                                            loadAdsBundle(args)
                                        }
                                    }
                            }

                            is BundleArgs.Product -> {
                                // The video access check runs only when needCheckVideoAccess is
                                // true. Without it, a Product argument goes straight to the
                                // filtered load.
                                if (needCheckVideoAccess) {
                                    videoAccessProvider
                                        .hasAssess(args.playableId)
                                        .flatMapObservable {
                                            when (it) {
                                                VideoAccessProvider.VideoAccess.Available -> {
                                                    Observable.just(Result.BundleAlreadyPurchased)
                                                }

                                                // An Error from the access check becomes the error
                                                // state without a load, so the user can press reload
                                                // to try again.
                                                VideoAccessProvider.VideoAccess.Error -> {
                                                    Observable.just(Result.Error)
                                                }

                                                VideoAccessProvider.VideoAccess.PaymentRequired -> {
                                                    loadProductBundle(args)
                                                }
                                            }
                                        }
                                } else {
                                    loadProductBundle(args)
                                }
                            }

                            else -> {
                                // Passing null makes loadBundle skip the filter and keep all
                                // loaded items.
                                loadProductBundle(args = null)
                            }
                        }
                    }
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors { result ->
                        when (result) {
                            is Result.Bundles -> {
                                view.showContentState(result.items)
                                // The index is -1 when no item is selected by default, and then no
                                // scroll happens.
                                if (result.selectedItemIndex >= 0) {
                                    view.smoothScrollToPosition(result.selectedItemIndex)
                                }
                            }

                            // No view state changes here, so the progress state stays on screen
                            // while subscribers react to onBundlePurchased.
                            Result.BundleAlreadyPurchased -> {
                                onBundlePurchased.onNext(Unit)
                            }

                            Result.Empty -> {
                                // Both outcomes are passed to bundleDelegate as callbacks, and it
                                // decides whether to show the empty state or emit a cancel.
                                bundleDelegate.handleEmptyState(
                                    onShowEmpty = {
                                        view.showEmptyState()
                                    },
                                    onBundleCancelled = {
                                        onBundleCancelled.onNext(Unit)
                                    }
                                )
                            }

                            Result.Error -> {
                                view.showErrorState()
                            }
                        }
                    }

                // distinctUntilChanged then filterTrue tracks the screen once per change to
                // visible. For example, the sequence true, true, false, true tracks twice.
                this += isVisible
                    .distinctUntilChanged()
                    .filterTrue()
                    .subscribeNoErrors {
                        screenAnalytics.trackScreen(Screen.Subscription)
                    }
            }

            // The four outcomes of one load attempt, each handled by the subscriber in init.
            sealed class Result {
                object Empty : Result()
                object Error : Result()
                object BundleAlreadyPurchased : Result()
                data class Bundles(
                    val items: List<BundleItemViewData>,
                    val selectedItemIndex: Int
                ) : Result()
            }

            // Keeps items whose subscription id matches any of args.bundleIds. For example,
            // bundleIds [b1] on items with ids b1 and b2 leaves only b1.
            private fun loadAdsBundle(
                args: BundleArgs.AdsFree
            ) = loadBundle(args) { items, args ->
                items.filter { item ->
                    args.bundleIds.any { it.id == item.subscription.id }
                }
            }

            // Items typed "PRODUCT" are matched against productIds, and any other type against
            // bundleIds. For example, with productIds [p1] and bundleIds [b1]: a PRODUCT p1 is
            // kept, a non-product b1 is kept, and a PRODUCT b1 is dropped. The filter runs only
            // when args is non-null.
            private fun loadProductBundle(
                args: BundleArgs.Product?
            ) = loadBundle(args) { items, args ->
                items.filter {
                    if (it.subscription.type == "PRODUCT") {
                        args.productIds.any { product -> product.id == it.subscription.id }
                    } else {
                        args.bundleIds.any { bundle -> bundle.id == it.subscription.id }
                    }
                }
            }

            // Loads subscriptions for args and turns them into a Result. An empty load gives
            // Empty. Null args keep every item. Otherwise the filter runs, and an empty filtered
            // list also gives Empty. Any load error becomes Error, so the retry stream above keeps
            // running.
            private fun <T : BundleArgs> loadBundle(
                args: T?,
                filter: (List<BundleItemViewData>, T) -> List<BundleItemViewData>
            ): Observable<Result> = subscriptionsDataSource
                .loadSubscriptions(args)
                .map { items ->
                    if (items.isEmpty()) {
                        return@map Result.Empty
                    }
                    if (args == null) {
                        // Finds the first item selected by default, or -1 if there is none. For
                        // example, items [a, b(default), c(default)] give index 1.
                        var selectedIndex = -1
                        for ((index, it) in items.withIndex()) {
                            if (it.selectedByDefault) {
                                selectedIndex = index
                                break
                            }
                        }
                        return@map Result.Bundles(
                            items = items,
                            selectedItemIndex = selectedIndex
                        )
                    }
                    // The selected index is taken from the filtered list, so it matches positions
                    // in the list the adapter shows.
                    val filteredItems = filter(items, args)
                    if (filteredItems.isNotEmpty()) {
                        var selectedIndex = -1
                        for ((index, it) in filteredItems.withIndex()) {
                            if (it.selectedByDefault) {
                                selectedIndex = index
                                break
                            }
                        }
                        Result.Bundles(
                            items = filteredItems,
                            selectedItemIndex = selectedIndex
                        )
                    } else {
                        // A non-empty load that the filter fully removes is treated the same as an
                        // empty load.
                        Result.Empty
                    }
                }
                .onErrorReturn {
                    // Errors become a value rather than ending the stream, so the switchMap in
                    // init can still react to later retry clicks.
                    Result.Error
                }
                .toObservable()
        }
    }

}
