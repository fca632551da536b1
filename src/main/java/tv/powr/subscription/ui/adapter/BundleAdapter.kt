/*
 * Shows bundle and product items in a delegate-based list: BundleAdapter claims only
 * BundleItemViewData items, supplies the item layout and hands its click callback to each
 * ViewHolder it creates. The ViewHolder looks up its text views once, then bind fills them from
 * one item and sets the click listener, while unbind clears that listener. Each field's visibility
 * is set on every bind, from the item's description, trial, price state and content list.
 */
package tv.powr.subscription.ui.adapter

import android.view.View
import android.widget.TextView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.viewmodel.bundles.BundleItemViewData
import co.cytero.tvapp.ui.viewmodel.bundles.BundleItemViewData.Duration
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil

class BundleAdapter(
    private val onItemClick: (BundleItemViewData) -> Unit
) : DelegateAdapter.BaseListItemDelegateAdapter<BundleItemViewData, BundleItemViewData, BundleAdapter.ViewHolder>() {
    private val layoutRes: Int = R.layout.item_subscription

    override fun isMatchingType(item: Any) = item is BundleItemViewData
    override fun getLayoutRes() = layoutRes
    override fun createViewHolder(view: View) = ViewHolder(view, onItemClick)

    class ViewHolder(view: View, private val onItemClick: (BundleItemViewData) -> Unit) : BaseViewHolder<BundleItemViewData>(view) {
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val descriptionView = itemView.findViewById<TextView>(R.id.description)
        private val bundleContent = itemView.findViewById<TextView>(R.id.bundle_content)

        private val price = itemView.findViewById<TextView>(R.id.price)
        private val period = itemView.findViewById<TextView>(R.id.duration)
        private val trialView = itemView.findViewById<TextView>(R.id.trial)

        // Every bind sets each view's text and visibility again, so a reused holder shows nothing
        // left over from its previous item.
        override fun bind(item: BundleItemViewData) {
            itemView.setOnClickListener { onItemClick(item) }
            title.text = item.title
            // For a product the fixed unlimited-access text replaces the item's own description,
            // so the description view is then always shown.
            val description = if (item.isProduct) {
                itemView.context.getString(R.string.get_unlimited_access)
            } else {
                item.description
            }
            descriptionView.text = description
            ViewUtils.setVisible(descriptionView, description != null)

            // The text is set even when trial is null, but the view is hidden in that case.
            val trial = itemView.context.getString(R.string.trial_format, item.trial)
            trialView.text = trial
            ViewUtils.setVisible(trialView, item.trial != null)

            when (val price = item.price) {
                is BundleItemViewData.Price.Available -> {
                    // Annual and Monthly add a per-year or per-month suffix after the price;
                    // OneTime leaves the period view shown but empty.
                    val ext = when (price.duration) {
                        Duration.Annual -> itemView.context.getString(R.string.per_year)
                        Duration.Monthly -> itemView.context.getString(R.string.per_month)
                        Duration.OneTime -> ""
                    }
                    this.price.text = (item.price as BundleItemViewData.Price.Available).price
                    period.text = ext
                    ViewUtils.show(this.price)
                    ViewUtils.show(period)
                }
                // A purchased item shows the purchased label where the price would be and hides
                // the period.
                BundleItemViewData.Price.Purchased -> {
                    this.price.setText(R.string.purchased)
                    ViewUtils.show(this.price)
                    ViewUtils.hide(period)
                }
                BundleItemViewData.Price.Unavailable -> {
                    ViewUtils.hide(this.price)
                    ViewUtils.hide(period)
                }
            }

            // Underlined, comma-separated channel names; the trailing ", " is removed
            val content = if (item.content.isNotEmpty()) buildString {
                append(itemView.context.getString(R.string.bundle_content))
                append(" ")
                // A channel with a null title falls back to its id; for titles A and B the result
                // is the content label, a space, then "<u>A</u>, <u>B</u>".
                item.content.map { it.title ?: it.id }.forEach {
                    append("<u>$it</u>, ")
                }
                // The list is non-empty here, so at least one ", " was appended and deleting the
                // last two characters is within range.
                delete(length - 2, length)
            } else null
            ViewUtil.showHtmlText(bundleContent, content)
            ViewUtils.setVisible(bundleContent, item.content.isNotEmpty() == true)
        }

        // Clearing the listener stops a recycled view from calling back with the item it last
        // showed.
        override fun unbind() {
            itemView.setOnClickListener(null)
        }
    }
}
