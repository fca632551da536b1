package co.cytero.videoapp.ui.fragment.discover

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import co.cytero.videoapp.R

import com.google.android.material.tabs.TabLayout

/**
 * The featured carousel: a pager of featured videos with a tab strip as page indicator. While
 * auto-scroll runs the pager moves to the next page every few seconds, wrapping to the first.
 */
class FeaturedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val container: View = itemView.findViewById(R.id.featured_container)
    val viewPager: ViewPager2 = itemView.findViewById(R.id.featured_pager)
    val pageIndicator: TabLayout = itemView.findViewById(R.id.featured_page_indicator)

    private val autoScroll = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.itemCount ?: 0
            if (count > 1) {
                viewPager.currentItem = (viewPager.currentItem + 1) % count
            }
            viewPager.postDelayed(this, AUTO_SCROLL_INTERVAL_MS)
        }
    }

    fun startFeaturedAutoScroll() {
        cancelFeaturedAutoScroll()
        viewPager.postDelayed(autoScroll, AUTO_SCROLL_INTERVAL_MS)
    }

    fun cancelFeaturedAutoScroll() {
        viewPager.removeCallbacks(autoScroll)
    }

    private companion object {
        const val AUTO_SCROLL_INTERVAL_MS = 5000L
    }
}
