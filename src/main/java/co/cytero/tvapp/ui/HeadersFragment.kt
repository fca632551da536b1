/*
 * Lets extra observers react to each header selection without replacing the listener that the
 * browse fragment installs. Any listener passed to setOnHeaderViewSelectedListener is wrapped. The
 * wrapper first calls that listener and then every interceptor registered through
 * addOnInterceptHeaderViewSelection. Interceptors are kept in a set owned by the fragment, so
 * adding the same instance twice has no extra effect, and the set is cleared in onDestroy.
 */
package co.cytero.tvapp.ui

import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter

class HeadersFragment : HeadersSupportFragment() {

    private val interceptListeners = mutableSetOf<OnInterceptHeaderViewSelection>()

    override fun setOnHeaderViewSelectedListener(listener: OnHeaderViewSelectedListener?) {
        // A null listener stays null, so interceptors only fire while some primary listener is
        // set.
        val realListener = listener?.let {
            HeaderViewSelectedListenerWrapper(listener, onIntercept = { holder, row ->
                interceptListeners.forEach { listener ->
                    listener.onInterceptHeaderViewSelection(holder, row)
                }
            })
        }
        super.setOnHeaderViewSelectedListener(realListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        interceptListeners.clear()
    }

    fun addOnInterceptHeaderViewSelection(listener: OnInterceptHeaderViewSelection) {
        interceptListeners.add(listener)
    }

    fun removeOnInterceptHeaderViewSelection(listener: OnInterceptHeaderViewSelection) {
        interceptListeners.remove(listener)
    }

    private class HeaderViewSelectedListenerWrapper(
        private val listener: OnHeaderViewSelectedListener,
        private val onIntercept: (RowHeaderPresenter.ViewHolder, Row) -> Unit
    ) : OnHeaderViewSelectedListener {
        override fun onHeaderSelected(viewHolder: RowHeaderPresenter.ViewHolder, row: Row) {
            listener.onHeaderSelected(viewHolder, row)
            // Interceptors run only after the primary listener has returned.
            onIntercept(viewHolder, row)
        }
    }

    fun interface OnInterceptHeaderViewSelection {
        fun onInterceptHeaderViewSelection(viewHolder: RowHeaderPresenter.ViewHolder, row: Row)
    }
}
