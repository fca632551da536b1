/*
 * Defines what a delegate must do: match an item, create a holder, bind with or without payloads,
 * and recycle. BaseDelegateAdapter creates holders by inflating getLayoutRes() into the parent and
 * passing the view to createViewHolder. BaseListItemDelegateAdapter narrows the model to T and the
 * holder to VH, then forwards to the holder's bind and unbind.
 */
package co.cytero.common.patterns

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.inflate
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder

interface DelegateAdapter<M> {

    /**
     * Takes Any so a composite adapter can test any item against every delegate.
     */
    fun isMatchingType(item: Any): Boolean

    fun onCreate(parent: ViewGroup): RecyclerView.ViewHolder

    fun onBind(model: M, viewHolder: RecyclerView.ViewHolder)

    fun onBind(model: M, viewHolder: RecyclerView.ViewHolder, payloads: List<Any>)

    fun onRecycle(viewHolder: RecyclerView.ViewHolder)

    abstract class BaseDelegateAdapter<M> : DelegateAdapter<M> {

        @LayoutRes
        protected abstract fun getLayoutRes(): Int

        protected abstract fun createViewHolder(view: View): RecyclerView.ViewHolder

        final override fun onCreate(parent: ViewGroup): RecyclerView.ViewHolder {
            return createViewHolder(
                parent.inflate(getLayoutRes())
            )
        }
    }

    abstract class BaseListItemDelegateAdapter<T : M, M, VH : BaseViewHolder<in T>>
        : BaseDelegateAdapter<M>() {

        final override fun onBind(model: M, viewHolder: RecyclerView.ViewHolder) {
            // The unchecked casts hold only if isMatchingType accepts items of type T alone and
            // this delegate's createViewHolder produced a VH.
            onBind(model as T, viewHolder as VH)
        }

        final override fun onBind(
            model: M,
            viewHolder: RecyclerView.ViewHolder,
            payloads: List<Any>
        ) {
            onBind(model as T, viewHolder as VH, payloads)
        }

        /**
         * Composite adapters call this on every delegate. A holder that is not a BaseViewHolder is
         * skipped, but any BaseViewHolder is cast to VH unchecked and unbound.
         */
        final override fun onRecycle(viewHolder: RecyclerView.ViewHolder) {
            (viewHolder as? BaseViewHolder<*>)?.let { onRecycle(it as VH) }
        }

        open fun onBind(model: T, viewHolder: VH) {
            viewHolder.bind(model)
        }

        open fun onBind(model: T, viewHolder: VH, payloads: List<Any>) {
            // An empty payload list means a full rebind, so it takes the plain bind path.
            if (payloads.isEmpty()) viewHolder.bind(model)
            else viewHolder.bind(model, payloads)
        }

        open fun onRecycle(viewHolder: VH) {
            viewHolder.unbind()
        }
    }
}
