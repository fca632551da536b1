package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup
import co.cytero.videoapp.R

/**
 * A horizontally scrolling row of single-choice tabs. A tab's id is the one given to [addTab]
 * (callers use the tab's index), and the checked-change listener receives it.
 */
class TabSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    private val tabs = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL }

    init {
        addView(tabs)
    }

    fun setOnCheckedChangeListener(listener: RadioGroup.OnCheckedChangeListener?) {
        tabs.setOnCheckedChangeListener(listener)
    }

    fun addTab(inflater: LayoutInflater, title: String, id: Int, selected: Boolean) {
        val tab = inflater.inflate(R.layout.view_tab, tabs, false) as RadioButton
        tab.id = id
        tab.text = title
        tabs.addView(tab)
        if (selected) {
            tabs.check(id)
        }
    }

    fun clearTabs() {
        tabs.removeAllViews()
    }

    fun selectTab(index: Int) {
        tabs.getChildAt(index)?.let { tabs.check(it.id) }
    }

    /** Scrolls the checked tab into view. */
    fun startSelectAnimation(checkedId: Int) {
        tabs.findViewById<RadioButton>(checkedId)?.let { smoothScrollTo(it.left - (width - it.width) / 2, 0) }
    }

    /** Keeps the selected tab in view after the layout changed. */
    fun onConfigurationChanged(selectedIndex: Int) {
        post { tabs.getChildAt(selectedIndex)?.let { scrollTo(it.left - (width - it.width) / 2, 0) } }
    }
}
