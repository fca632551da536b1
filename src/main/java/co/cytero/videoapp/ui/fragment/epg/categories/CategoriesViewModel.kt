/*
 * Builds tab data for the categories view from the EPG and the externally selected category title,
 * decides whether the strip is shown, and scrolls to the selected tab. Each subscription is
 * registered through plusAssign, and every view call is observed on the main scheduler. Tapped
 * tabs are exposed upward as their titles only.
 */
package co.cytero.videoapp.ui.fragment.epg.categories

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.epg.EpgSource
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

class CategoriesViewModel(view: Categories.View,
                          epgSource: EpgSource,
                          schedulers: SchedulersSet,
                          selectedCategoryTitle: Observable<Optional<String>>,
                          portraitMode: Observable<Boolean>
) : ViewModel by BaseViewModel(), Categories.ViewModel {

    override val onCategorySelected: Observable<String> = view.onCategorySelected.map(CategoryViewData::title)

    init {
        // The BehaviorSubject replays its latest list to late subscribers, so the two
        // subscriptions below share one conversion and both see the current tabs.
        val categoriesViewData = BehaviorSubject.create<List<CategoryViewData>>()
        // distinctUntilChanged compares the lists of data-class items by equality, so an EPG
        // update that leaves uids, titles and selection unchanged is not pushed again.
        plusAssign(Observable.combineLatest(epgSource.epg, selectedCategoryTitle, BiFunction(::epgToViewData))
                .distinctUntilChanged()
                .observeOn(schedulers.main)
                .subscribeNoErrors(categoriesViewData::onNext))

        // Categories are shown only in portrait mode when there are several of them and any has channels
        plusAssign(Observable.combineLatest(epgSource.epg, portraitMode,
                BiFunction { epg: EpgSource.Epg, isPortraitMode: Boolean ->
                    isPortraitMode
                            && epg.categories.size > 1
                            && epg.categories.any { it.channels.isNotEmpty() } })
                .distinctUntilChanged()
                .observeOn(schedulers.main)
            .subscribeNoErrors { isVisible -> view.setVisibility(isVisible) })

        plusAssign(categoriesViewData
                .observeOn(schedulers.main)
                .subscribeNoErrors { categories -> view.setCategories(categories) })

        // Scrolls on each new list that has a selected tab. For tabs A, B and C with B selected,
        // the index is 1; with no selection, indexOfFirst gives -1, which is dropped.
        plusAssign(categoriesViewData
            .map { categories -> categories.indexOfFirst { it.isSelected } }
            .filterTrue { it != -1 }
            .observeOn(schedulers.main)
            .subscribeNoErrors { position ->
                view.scrollToPosition(position)
            })
    }

    /**
     * A tab is selected only when a title is present and equals the category title exactly. When
     * the Optional is empty, no tab is selected.
     */
    private fun epgToViewData(epg: EpgSource.Epg,
                              selectedTitle: Optional<String>): List<CategoryViewData> =
        epg.categories.map {  category ->
            category.toViewData(selectedTitle is Some && category.title == selectedTitle.value)
        }
}
