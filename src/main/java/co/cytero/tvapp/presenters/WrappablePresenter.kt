package co.cytero.tvapp.presenters

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder

/**
 * A Presenter acting as a wrapper to the [BaseViewHolder] one.
 * It wraps an inner [BaseViewHolder] and delegates creation, binding and unbinding to it.
 *
 * The incoming items from the adapter are [Any] and get cast to the [C] generic type
 * unchecked (using as), so the adapter has to supply items of type [C] only.
 */
abstract class WrappablePresenter<VH : BaseViewHolder<*>, C> : Presenter() {

    /**
     * This will be our initial creation wrapper to the [VH].
     */
    private class ViewHolderWrapper<VH : BaseViewHolder<*>>(
        val vh: VH
    ) : ViewHolder(vh.itemView)

    /**
     * Called for each new view; the returned holder's itemView becomes the view of the wrapper
     * handed to leanback.
     */
    protected abstract fun onCreateRealViewHolder(parent: ViewGroup): VH

    /**
     * We will now wrap our [VH] ViewHolder in our [ViewHolderWrapper] for [androidx.leanback.widget]
     * internal use.
     */
    @Deprecated("Use #onCreateViewHolder(ViewGroup) instead.")
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolderWrapper(onCreateRealViewHolder(parent))

    /**
     * First we unwrap the [viewHolder] into the inner [VH] and then cast the item into the [C].
     */
    @Deprecated("Use #onBindViewHolder(wrapper, item) instead.")
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (item ?: return)
        ((viewHolder as? ViewHolderWrapper<*>) ?: return)
            .takeIf { it.vh is BaseViewHolder<*> }
            ?.let {
                // The cast to C is unchecked, so an item of the wrong type fails later, where the
                // subclass first uses it as C, not here.
                @Suppress("UNCHECKED_CAST")
                onBindViewHolder(it.vh as VH, item as C)
            }
    }

    protected abstract fun onBindViewHolder(viewHolder: VH, item: C)

    /**
     * By default payloads are ignored and a full bind is done; override to apply partial updates.
     */
    protected open fun onBindViewHolder(viewHolder: VH, item: C, payloads: List<Any?>) =
        onBindViewHolder(viewHolder, item)

    @Deprecated("Use onUnbindViewHolder(wrapper) instead.")
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        ((viewHolder as? ViewHolderWrapper<*>) ?: return)
        // Holders not created by this presenter were returned on above, so only wrapped ones reach
        // the subclass.
        @Suppress("UNCHECKED_CAST")
        onUnbindViewHolder((viewHolder.vh) as VH)
    }

    protected abstract fun onUnbindViewHolder(vh: VH)

    /**
     * First we unwrap the [viewHolder] into the inner [VH] and then cast the item into the [C].
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any, payloads: MutableList<Any?>) {
        (item ?: return)
        ((viewHolder as? ViewHolderWrapper<*>) ?: return)
            .takeIf { it.vh is BaseViewHolder<*> }
            ?.let {
                // An empty payload list means a full rebind; otherwise the payload overload gets a
                // chance to update only what changed.
                @Suppress("UNCHECKED_CAST")
                if (payloads.isEmpty())
                    onBindViewHolder((it.vh) as VH, item as C)
                else onBindViewHolder((it.vh) as VH, item as C, payloads)
            }
    }
}
