/*
 * Provides the delegate for loading rows, which are the MyLibraryItem.Progress entries in the
 * library list. Two subclasses pick a phone or a TV layout, and both share one view holder.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem

abstract class BaseLoadingAdapter : DelegateAdapter.BaseListItemDelegateAdapter<MyLibraryItem.Progress, MyLibraryItem, BaseLoadingAdapter.LoadingViewHolder>() {
    override fun isMatchingType(item: Any): Boolean = item is MyLibraryItem.Progress

    override fun createViewHolder(view: android.view.View): RecyclerView.ViewHolder = LoadingViewHolder(view)

    class LoadingAdapter : BaseLoadingAdapter() {
        override fun getLayoutRes(): Int = R.layout.list_item_loading_row
    }

    class TvLoadingAdapter : BaseLoadingAdapter() {
        override fun getLayoutRes(): Int = R.layout.tv_poster_item_loading_row
    }

    class LoadingViewHolder(view: android.view.View) : BaseViewHolder<MyLibraryItem.Progress>(view) {
        /**
         * The loading row has no per-item data, so binding does nothing and the inflated layout
         * alone is what appears.
         */
        override fun bind(item: MyLibraryItem.Progress) = Unit
    }
}
