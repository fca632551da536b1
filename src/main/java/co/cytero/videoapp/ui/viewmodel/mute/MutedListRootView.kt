/*
 * Finds the container, back button and toolbar once from the root layout. Each create method then
 * clears the container, inflates one sub-layout into it and wraps that layout in the matching view
 * class. Because of this, the list, error and empty content never show together.
 */
package co.cytero.videoapp.ui.viewmodel.mute

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.inflate
import co.cytero.extenstions.show
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.mute.empty.MutedListEmpty
import co.cytero.videoapp.ui.viewmodel.mute.empty.MutedListEmptyView
import co.cytero.videoapp.ui.viewmodel.mute.error.MutedListError
import co.cytero.videoapp.ui.viewmodel.mute.error.MutedListErrorView
import co.cytero.videoapp.ui.viewmodel.mute.list.MutedList
import co.cytero.videoapp.ui.viewmodel.mute.list.MutedListView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable

class MutedListRootView(root: ViewGroup) : MutedListRoot.View {

    private val listContainer: ViewGroup = root.find(R.id.list_container)
    private val backButton: ImageButton = root.find(R.id.back_button)
    private val actionBar: ViewGroup = root.find(R.id.toolbar)
    /**
     * The logo is looked up inside the toolbar rather than the whole root.
     */
    private val logo = actionBar.find<ImageView>(R.id.logo)

    /**
     * Each click emits Unit, and the view model merges this with the holder's own back presses.
     */
    override val onBackPressed: Observable<Unit> =
        backButton.clicks()

    init {
        logo.hide()
        actionBar.show()
    }

    override fun createListView(): MutedList.View {
        // Clearing first removes the previous list, error or empty content before the new one is
        // attached.
        listContainer.removeAllViews()
        return MutedListView(listContainer.inflate(R.layout.muted_list_users, true) as ViewGroup)
    }

    override fun createErrorView(): MutedListError.View {
        listContainer.removeAllViews()
        return MutedListErrorView(listContainer.inflate(R.layout.muted_list_error, true) as ViewGroup)
    }

    override fun createEmptyView(): MutedListEmpty.View {
        listContainer.removeAllViews()
        return MutedListEmptyView(listContainer.inflate(R.layout.muted_list_empty,true) as ViewGroup)
    }
}
