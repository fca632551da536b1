/*
 * Binds the featured row, a ViewPager2 carousel with a page indicator, for the given featured
 * videos. Each bind creates a fresh adapter and clears earlier subscriptions. When there are
 * videos, it subscribes to two streams: an auto-scroll switch and download changes that rebuild
 * the page data. A tab mediator links the indicator to the pager with accessible descriptions.
 * unbind detaches the mediator and stops auto-scroll.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_DRAGGING
import androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_SETTLING
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.properties.Delegates
import tv.powr.discover.ui.featured.FeaturedAdapter
import tv.powr.discover.ui.featured.FeaturedViewData
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.data.repository.getCurrentStatus
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.featured.TabLayoutWithFakeDragMediator

class FeaturedBinder(
    val videos: Array<FeaturedVideoItem>?,
    private val touchExplorationStateProvider: TouchExplorationStateProvider,
    private val autoScroll: Observable<Boolean>,
    private val downloadRepository: DownloadRepository
) : VideoGroupBinder(2) {

    /**
     * Kept so a later bind or unbind can detach the previous mediator before another one is
     * attached.
     */
    private var tabsMediator: TabLayoutWithFakeDragMediator? = null

    /**
     * Reading this before the first bind throws.
     */
    private var adapter: AsyncCompositeDelegateAdapter<FeaturedViewData> by Delegates.notNull()

    override fun bind(vh: RecyclerView.ViewHolder, discoveryCallbacks: InnerDiscoveryCallbacks) {
        val holder = vh as FeaturedViewHolder

        adapter = AsyncCompositeDelegateAdapter(
            FeaturedViewData.Diff,
            FeaturedAdapter(discoveryCallbacks))
        // Restoring the pager's state waits until the adapter has items, because pages arrive
        // later through submitList.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        holder.container.visibility = View.VISIBLE
        holder.viewPager.adapter = adapter

        // Disposes the streams from an earlier bind so they no longer drive this holder.
        disposables.clear()

        if (videos != null && videos.isNotEmpty()) {
            // Emits true only for real dragging or settling, not for the mediator's fake drags.
            // startWith(false) lets combineLatest emit before the first scroll event.
            val scrollStateObservable =
                holder.viewPager.getScrollStateObservable()
                    .map { holder.viewPager.isFakeDragging.not()
                        && (it == SCROLL_STATE_DRAGGING || it == SCROLL_STATE_SETTLING) }
                    .startWith(false)

            // Auto-scroll is on only when the flag is true, touch exploration is off, and no
            // scroll is in progress. For example, a user drag gives false and cancels auto-scroll,
            // and returning to idle gives true and starts it again. distinctUntilChanged stops
            // repeated equal values from restarting it.
            val autoscrollObservable = Observable.combineLatest(autoScroll,
                touchExplorationStateProvider.isEnabled(),
                scrollStateObservable, { autoScrollState, isAccessibilityMode, isScrolling ->
                autoScrollState && !isAccessibilityMode && !isScrolling
            })
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())

            disposables.add(autoscrollObservable
                .subscribe { isEnabled ->
                    if (isEnabled) {
                        holder.startFeaturedAutoScroll()
                    } else {
                        holder.cancelFeaturedAutoScroll()
                    }
                })

            // Every downloads emission rebuilds the whole page list so the downloaded flags stay
            // current. A video with a null title or creation date throws here.
            disposables.add(downloadRepository.getDownloads()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    adapter.submitList(videos.map {
                        val currentStatus = downloadRepository.getCurrentStatus(it.uid)
                        FeaturedViewData(
                            uid = it.uid,
                            title = it.title!!,
                            thumbnail = it.thumbnail,
                            creationDate = it.creationDate!!,
                            isLockIconVisible = it.isLockIconVisible,
                            isDownloaded = currentStatus == DownloadStatus.Downloaded,
                            videoItem = it
                        )
                    })
                })

            // Detaching first keeps only one mediator attached to the pager and indicator.
            detachTabsMediator()
            tabsMediator = TabLayoutWithFakeDragMediator(holder.pageIndicator, holder.viewPager,
                accessibleTabStrategy)
                .apply { attach() }
        } else {
            // With no videos the row is hidden, and the clear above leaves no subscriptions
            // running.
            holder.container.visibility = View.GONE
        }
    }

    private fun ViewPager2.getScrollStateObservable() = Observable.create<Int> { emitter ->
        val listener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                emitter.onNext(state)
            }
        }
        // The cancel action is set before registering, so disposing the stream always removes the
        // page callback.
        emitter.setCancellable { this@getScrollStateObservable.unregisterOnPageChangeCallback(listener) }
        this@getScrollStateObservable.registerOnPageChangeCallback(listener)
    }

    /**
     * Gives each tab a spoken description built from the title of the video at that position. It
     * is only used in the non-empty branch, where videos is non-null.
     */
    private val accessibleTabStrategy: TabLayoutWithFakeDragMediator.TabConfigurationStrategy
        get() = TabLayoutWithFakeDragMediator.TabConfigurationStrategy { tab, position ->
            tab.contentDescription = tab.view.resources.getString(R.string.hint_featured_videos_tab,
                videos!![position].title)
        }

    private fun detachTabsMediator() {
        if (tabsMediator != null) {
            tabsMediator!!.detach()
            tabsMediator = null
        }
    }

    /**
     * Detaching here stops the indicator from staying linked to a recycled holder's pager.
     */
    override fun unbind(vh: RecyclerView.ViewHolder) {
        super.unbind(vh)
        val holder = vh as FeaturedViewHolder
        detachTabsMediator()
        holder.cancelFeaturedAutoScroll()
    }
}
