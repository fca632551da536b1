/*
 * Builds the TV library root by inflating the library layout into a focus-aware frame and telling
 * the browse fragment host that the view is created and its data is ready. It also steers D-pad
 * focus between the filter row and the list. As the root's focus listener, it sends focus that
 * enters the root to the list. Error, tab and loading views are created on demand against the same
 * root. destroy detaches the layout and clears the listener.
 */
package co.cytero.tvapp.ui.viewmodel.myLibrary

import android.view.View
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.toAbsoluteDirection
import co.cytero.tvapp.ui.widgets.FocusNavigationFrameLayout
import co.cytero.tvapp.ui.widgets.FrameLayoutWithFocusInterceptor
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.ErrorMyLibrary
import co.cytero.videoapp.ui.viewmodel.myLibrary.LoadingMyLibrary
import co.cytero.videoapp.ui.viewmodel.myLibrary.MyLibrary
import co.cytero.videoapp.ui.viewmodel.myLibrary.RootMyLibrary

class RootMyLibraryViewImpl(
    private val root: FocusNavigationFrameLayout,
    fragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*>
) : RootMyLibrary.View,
    FocusNavigationFrameLayout.RequestFocusListener {

    private val container = root.inflate(R.layout.tv_view_my_library, false)
    private val filters = container.findViewById<View>(R.id.filters_group_focus_wrapper)
    private val list = container.findViewById<View>(R.id.list)

    init {
        root.addView(container)
        root.focusListener = this
        fragmentAdapter.setScalingEnabled(false)
        // The host, if present, is told the view was created before it is told data is ready, and
        // a null host skips both calls.
        fragmentAdapter.fragmentHost
            ?.notifyViewCreated(fragmentAdapter)
        fragmentAdapter.fragmentHost
            ?.notifyDataReady(fragmentAdapter)
        // Moves focus between the filters and the list on vertical navigation
        (container as? FrameLayoutWithFocusInterceptor)?.setFocusInterceptor { _, direction: Int ->

            val absoluteDirection = direction.toAbsoluteDirection()
            // Down from the filters goes to the list, and up from the list goes to the first
            // focusable filter. Every other move returns null.
            if (filters.hasFocus()) {
                if (absoluteDirection == View.FOCUS_DOWN) {
                    list
                } else {
                    null
                }
            } else if (list.hasFocus() && absoluteDirection == View.FOCUS_UP) {
                // firstOrNull yields null when the filter group holds no focusable view.
                filters.getFocusables(absoluteDirection).firstOrNull()
            } else {
                null
            }
        }
    }

    override fun updateActionBarVisibility(landscape: Boolean) {
    }

    override fun createErrorView(): ErrorMyLibrary.View = ErrorMyLibraryImpl(root)

    override fun createMyLibrary(): MyLibrary.View = MyLibraryViewImpl(root)

    override fun createLoadingView(): LoadingMyLibrary.View =
        LoadingMyLibrary.View.Impl(root.find(R.id.progress_view))

    override fun destroy() {
        root.removeView(container)
        root.focusListener = null
    }

    /**
     * Finds the same view as the list field, the list inside container.
     */
    override fun onRequestFocusInDescendants(): View? =
        container.findViewById<View>(R.id.list)
}
