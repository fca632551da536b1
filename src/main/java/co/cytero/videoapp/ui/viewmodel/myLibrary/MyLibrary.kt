/*
 * Builds a library screen that shows paged video items under movie and series tabs. The view makes
 * one radio button per Tab, tags each with its TabType id, and exposes checked changes as one
 * shared stream of TabType. The view model waits for a data state from both paged sources, zips
 * them into the list of tabs worth showing, and hands that list once to the view on the main
 * scheduler. Each tab the user selects gets a freshly built list view model for the matching
 * source, and its clicks and long clicks are forwarded into this view model's own subjects.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.StringRes
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.GridLayoutManager
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.source.PagedSource
import co.cytero.core.data.source.State
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.AdapterProvider
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryList
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object MyLibrary {

    enum class TabType(val id: Int) {
        MOVIES(0),
        SERIES(1);

        companion object {
            /**
             * Unknown ids fall back to MOVIES, so getById(5) returns MOVIES, as does the default
             * tag of 0 used when a checked button has no Int tag.
             */
            fun getById(id: Int) = values().firstOrNull{it.id == id} ?: MOVIES
        }
    }

    /**
     * Pairs a tab kind with the string resource used as its button text; both subclasses are
     * singletons.
     */
    sealed class Tab(val type : TabType, @StringRes val titleRes: Int){
        object Movie: Tab(TabType.MOVIES, R.string.search_filter_movies)
        object Series: Tab(TabType.SERIES, R.string.search_filter_series)
    }

    interface View {
        fun setTabs(tabs: List<Tab>)
        fun getSelectedTab(): Observable<TabType>
        fun createList(): MyLibraryList.View
        fun updateSpanCount()
        fun destroy()

        class Impl(val root: ViewGroup) : View {

            val resources: Resources = root.resources

            private val listGroup = ViewUtils.find<android.view.View>(root, R.id.list_group)

            private val tabSelector = ViewUtils.find<RadioGroup>(root, R.id.tab_selector)

            val space = resources.getDimensionPixelSize(R.dimen.my_library_vertical_space)

            companion object {
                private const val DEFAULT_SPAN_COUNT = 2
            }

            // One layout manager is shared by every list that createList builds, so a span change
            // reaches whichever list is currently using it.
            val gridLayoutManager = GridLayoutManager(root.context, DEFAULT_SPAN_COUNT)

            // Each tab button carries its TabType id as the view tag
            private val selectedTab = RxRadioGroup.checkedChanges(tabSelector)
                    .filter{ id -> id != android.view.View.NO_ID }
                    .map{ id -> TabType.getById(tabSelector.findViewById<android.view.View>(id)?.tag as? Int ?: 0) }
                    .share()

            init {
                ViewUtils.setVisible(listGroup, true);
            }

            override fun setTabs(tabs: List<Tab>) {
                // Clearing first stops a repeated call from adding a second set of buttons.
                tabSelector.removeAllViews()
                tabs.forEachIndexed { index, tab ->
                    val radioButton = ViewUtils.inflate(tabSelector, R.layout.item_selector_tab) as RadioButton
                    // checkedChanges reports view ids, and the selectedTab mapping finds the
                    // button by that id to read its tag, so each button needs a unique id.
                    radioButton.id = android.view.View.generateViewId()
                    radioButton.tag = tab.type.id
                    radioButton.setText(tab.titleRes)
                    tabSelector.addView(radioButton)
                    // Checking the first button emits a checked change, which selects the first
                    // tab without user input; pointing left focus at itself keeps focus from
                    // leaving the row on that side.
                    if(index == 0){
                        radioButton.isChecked = true
                        radioButton.nextFocusLeftId = radioButton.id
                    }
                    // The last button likewise keeps right focus on itself.
                    if(index == (tabs.size - 1)){
                        radioButton.nextFocusRightId = radioButton.id
                    }
                }
                // With one tab the selector is hidden but that tab is still checked, so its list
                // still loads.
                ViewUtils.setVisible(tabSelector,tabs.size > 1)
            }

            override fun createList(): MyLibraryList.View {
                // Each call builds a new list view over the same root and the shared
                // gridLayoutManager.
                return MyLibraryList.View.Impl(root, gridLayoutManager, adapterProvider = AdapterProvider())
            }

            override fun getSelectedTab(): Observable<TabType> {
                return selectedTab
            }

            override fun updateSpanCount() {
                // The change waits for the root's next layout pass, then sets the span count back
                // to DEFAULT_SPAN_COUNT (2).
                root.doOnNextLayout {
                    gridLayoutManager.spanCount = DEFAULT_SPAN_COUNT
                }
            }

            override fun destroy() {
                // The list group is faded out rather than removed.
                ViewUtils.setVisibilityWithFade(listGroup, false)
            }

        }

    }

    interface ViewModel: Disposable, AddDisposable {

        val onItemSelected: Observable<MyLibraryItem.Poster>
        val onLongClick: Observable<MyLibraryItem.Poster>
        val selectedTab: Observable<TabType>

        class Impl(private val view: View,
                   val seriesSource: PagedSource<VideoItem>,
                   val moviesSource: PagedSource<VideoItem>,
                   private val schedulers: SchedulersSet,
                   private val factory: MyLibraryViewModelFactory,
                   private val onConfigurationChange: Observable<ScreenConfiguration>,
        ) : BaseViewModel(), ViewModel {


            override val onItemSelected: PublishSubject<MyLibraryItem.Poster> = PublishSubject.create()
            override val onLongClick: PublishSubject<MyLibraryItem.Poster> = PublishSubject.create()
            override val selectedTab: Observable<TabType> = view.getSelectedTab()

            // Holds the latest selected tab, written before the matching list is built.
            private val currentTab: BehaviorSubject<TabType> = BehaviorSubject.create()
            // Created as a child of this view model and holds the list view model for the current
            // tab.
            private val list: SwapDisposable = newChildSwapDisposable()


            init {

                // Disposing this view model also runs view.destroy.
                plusAssign(Observables.doOnDispose { view.destroy() })

                // Only Data states pass, so zip waits until both sources have produced data.
                val seriesData = seriesSource.data.ofType(State.Data::class.java)
                val moviesData = moviesSource.data.ofType(State.Data::class.java)

                // Only sources that have items get a tab
                val tabs = Observable.zip(
                        seriesData,
                        moviesData,
                        BiFunction<State.Data<*>, State.Data<*>, List<Tab>>
                        { seriesData, moviesData ->
                            val result = mutableListOf<Tab>()
                            // Series is added before Movie, so it becomes the first, checked tab
                            // when it has items. For example, no series and three movies gives
                            // [Movie], a hidden selector and Movie selected.
                            if (seriesData.items.isNotEmpty()) {
                                result.add(Tab.Series)
                            }
                            if(moviesData.items.isNotEmpty()){
                                result.add(Tab.Movie)
                            }
                            return@BiFunction result
                        }
                )

                // take(1) means only the first zipped pair decides the tabs; later data does not
                // rebuild them. setTabs touches views, so it runs on the main scheduler.
                plusAssign(
                    tabs.take(1)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::setTabs))


                plusAssign(
                    view.getSelectedTab()
                        .subscribeNoErrors { tab ->
                            currentTab.onNext(tab)
                            // Every selection builds a new list view model for the chosen source
                            // and hands it to the swap disposable.
                            list.set {
                                when (tab) {
                                    TabType.SERIES -> createList(seriesSource)
                                    TabType.MOVIES -> createList(moviesSource)
                                }
                            }
                        })

            }

            private fun createList(source: PagedSource<VideoItem>): MyLibraryList.ViewModel {
                // The factory joins a new list view with the given source.
                val result = factory.createList(view.createList(), source)

                // These subscriptions are added to the list view model itself, so they end with
                // that list rather than with this view model.
                result.plusAssign(result.onItemSelected.subscribeNoErrors(onItemSelected::onNext))
                result.plusAssign(result.longClick.subscribeNoErrors(onLongClick::onNext))
                // distinctUntilChanged skips repeated configurations, so the span count is only
                // reset when the screen configuration actually changes.
                result.plusAssign(
                    onConfigurationChange.distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            view.updateSpanCount()
                        })
                return result;
            }
        }

    }


}
