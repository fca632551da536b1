package tv.powr.featured

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * Keeps a TabLayout in step with a ViewPager2, like TabLayoutMediator: one tab per page and the
 * current page's tab selected. A tapped tab moves the pager with a fake drag, so the move is
 * animated like a swipe and the pager reports it as a fake drag, which callers can tell apart
 * from the user's own drags.
 */
class TabLayoutWithFakeDragMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val tabConfigurationStrategy: TabConfigurationStrategy
) {
    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    private var adapter: RecyclerView.Adapter<*>? = null
    private var animator: ValueAnimator? = null

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (position < tabLayout.tabCount && tabLayout.selectedTabPosition != position) {
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        }
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tab.position != viewPager.currentItem) fakeDragTo(tab.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    // The pages arrive asynchronously, so the tabs are rebuilt on every change of the adapter.
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = populateTabs()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = populateTabs()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = populateTabs()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = populateTabs()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = populateTabs()
    }

    /**
     * Throws IllegalStateException when the pager has no adapter yet.
     */
    fun attach() {
        val adapter = checkNotNull(viewPager.adapter) { "The ViewPager2 needs its adapter before attach()" }
        this.adapter = adapter
        adapter.registerAdapterDataObserver(dataObserver)
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        populateTabs()
    }

    fun detach() {
        animator?.cancel()
        adapter?.unregisterAdapterDataObserver(dataObserver)
        adapter = null
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.removeAllTabs()
    }

    private fun populateTabs() {
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.removeAllTabs()
        for (position in 0 until (adapter?.itemCount ?: 0)) {
            val tab = tabLayout.newTab()
            tabConfigurationStrategy.onConfigureTab(tab, position)
            tabLayout.addTab(tab, position == viewPager.currentItem)
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    // Drags the pager page width by page width to the target over a short animation; dragging
    // to the left moves to later pages.
    private fun fakeDragTo(target: Int) {
        animator?.cancel()
        val distance = (target - viewPager.currentItem) * viewPager.width
        if (distance == 0 || !viewPager.beginFakeDrag()) return
        var dragged = 0
        animator = ValueAnimator.ofInt(0, distance).apply {
            duration = FAKE_DRAG_DURATION_MS
            addUpdateListener {
                val value = it.animatedValue as Int
                viewPager.fakeDragBy(-(value - dragged).toFloat())
                dragged = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                }
            })
            start()
        }
    }

    private companion object {
        const val FAKE_DRAG_DURATION_MS = 300L
    }
}
