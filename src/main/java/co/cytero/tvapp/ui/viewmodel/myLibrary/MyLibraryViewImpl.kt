/*
 * Drives the TV library screen's tab strip and poster list inside an existing root layout. setTabs
 * rebuilds the radio buttons from the tab list and checks the first one. RxRadioGroup reports that
 * check through selectedTab as a TabType looked up from the button's tag. createList hands the
 * same root to the shared list view, with TV adapters and small-margin spacing. The list fades in
 * on construction and fades out in destroy, while the views stay in root.
 */
package co.cytero.tvapp.ui.viewmodel.myLibrary

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.leanback.widget.HorizontalGridView
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration
import co.cytero.videoapp.ui.viewmodel.myLibrary.MyLibrary
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryList
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import io.reactivex.Observable

class MyLibraryViewImpl(private val root: ViewGroup) : MyLibrary.View {

    private val resources: Resources = root.resources

    private val list: HorizontalGridView = root.find(R.id.list)

    private val tabSelector: RadioGroup = root.find(R.id.tab_selector)

    // Each radio button carries its tab type id as tag; a missing tag maps to id 0
    private val selectedTab: Observable<MyLibrary.TabType> = RxRadioGroup.checkedChanges(tabSelector)
            .filter { it != View.NO_ID }
            .map { MyLibrary.TabType.getById(tabSelector.findViewById<View?>(it)?.tag as? Int ?: 0) }
            .share()

    override fun getSelectedTab(): Observable<MyLibrary.TabType> = selectedTab

    init {
        list.setVisibilityWithFade(true)
    }

    override fun setTabs(tabs: List<MyLibrary.Tab>) {
        // An empty list leaves the current buttons and their visibility as they are.
        if (tabs.isNotEmpty()) {
            tabSelector.removeAllViews()
            tabs.forEachIndexed { index, tab ->
                val radioButton =
                    (tabSelector.inflate(R.layout.tv_item_search_filter_radio_button, false) as RadioButton).apply {
                        // A fresh id per button lets checkedChanges and findViewById tell the
                        // buttons apart after each rebuild.
                        id = View.generateViewId()
                        tag = tab.type.id
                        setText(tab.titleRes)
                    }
                tabSelector.addView(radioButton)
                // Checking the first button emits its tab on selectedTab, so a tab is chosen
                // without user input.
                if (index == 0) {
                    radioButton.isChecked = true
                }
            }
            // One tab hides the selector, while two or more show it.
            tabSelector.setVisible(tabs.size != 1)
        }
    }

    override fun createList(): MyLibraryList.View {
        return MyLibraryList.View.Impl(
            root,
            adapterProvider = TvAdapterProvider(),
            itemDecoration = SpacesItemDecoration(
                space = resources.getDimensionPixelSize(R.dimen.small_margin)
            )
        )
    }

    override fun updateSpanCount() {
    }

    override fun destroy() {
        list.setVisibilityWithFade(false)
    }
}
