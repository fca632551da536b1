/*
 * Shows the search filters as radio buttons and publishes the user's choice as a stream. The view
 * model subscribes to the repository's filter list on the main scheduler and passes it to
 * View.setFilters. That method inflates one button per filter and stores the filter in the
 * button's tag. The view maps checked-id changes back to that tag, and the view model keeps the
 * latest choice in a subject. Both subscriptions belong to the view model and end when it is
 * disposed.
 */
package co.cytero.core.ui.viewmodel.search

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.search.FiltersRepository
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.findNullable
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object SearchFilters {

    interface View {
        val filterSelected: Observable<FiltersRepository.Filter>

        fun setFilters(filters: List<FiltersRepository.Filter>)
        fun setFiltersVisibility(visible: Boolean)

        class Impl(view: android.view.View, @LayoutRes private val itemLayout: Int)
            : View {

            // Looked up once, at construction. The checked-id stream below reads from this group.
            // An id whose view is missing, or whose tag is not a Filter, becomes an empty
            // optional, and filterSome drops it.
            private val filtersGroup = view.find<RadioGroup>(R.id.filters_group_container)

            // The checked button carries its filter in the tag
            override val filterSelected: Observable<FiltersRepository.Filter> = RxRadioGroup.checkedChanges(filtersGroup)
                .map { (filtersGroup.findNullable<android.view.View>(it)?.tag as? FiltersRepository.Filter).toOptional() }
                .filterSome()

            // Buttons are added after any already in the group. Each gets a generated id so the
            // checked-id stream can find it and read its filter from the tag.
            override fun setFilters(filters: List<FiltersRepository.Filter>) {
                filters.forEachIndexed { index, filter ->
                    val filterView = filtersGroup.inflate(itemLayout) as RadioButton
                    filterView.id = android.view.View.generateViewId()
                    filterView.tag = filter
                    filtersGroup.addView(filterView)
                    filterView.setText(filter.title)

                    // Checking the first button makes it the starting choice, which reaches
                    // filterSelected through the checked-change stream. Pointing its left focus at
                    // itself stops focus at the row's start.
                    if (index == 0) {
                        filterView.isChecked = true
                        filterView.nextFocusLeftId = filterView.id
                    }

                    // With three filters, index 2 is last, and its right focus points at itself.
                    // With a single filter, that one button gets both the left and right
                    // self-links.
                    if (index == filters.size - 1) {
                        filterView.nextFocusRightId = filterView.id
                    }
                }
            }

            override fun setFiltersVisibility(visible: Boolean) {
                filtersGroup.setVisible(visible)
            }
        }
    }

    interface ViewModel : Disposable {
        val selectedFilter: Observable<FiltersRepository.Filter>

        class Impl(
            view: View,
            filtersRepository: FiltersRepository,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {
            // A BehaviorSubject, so later subscribers such as the items list and the analytics
            // chain in SearchRoot get the current filter at once.
            override val selectedFilter = BehaviorSubject.create<FiltersRepository.Filter>()

            init {
                this += filtersRepository.filters
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(view::setFilters)
                this += view.filterSelected.subscribeNoErrors(selectedFilter)
            }
        }
    }
}
