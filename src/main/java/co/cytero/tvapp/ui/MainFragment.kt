/*
 * Builds the TV browse screen in onCreate. It injects fields and enables headers, then registers a
 * fragment factory for each PageRow subclass in mainFragmentRegistry. Next it turns each category
 * content held by categoriesLab into the matching header row and appends Settings. When a header
 * is selected, BrowseSupportFragment looks up the factory by the row's class, so each row class
 * put into the adapter has a factory registered here. onCreateView wraps the browse view in a
 * custom layout; the tutorial view model is bound once the view exists and disposed in onDestroy.
 */
package co.cytero.tvapp.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.PageRow
import androidx.leanback.widget.SinglePresenterSelector
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.EpgCategoryContent
import co.cytero.core.api.model.LiveScheduleCategoryContent
import co.cytero.core.api.model.MyLibraryCategoryContent
import co.cytero.tvapp.CategoriesLab
import co.cytero.tvapp.presenters.HeaderPresenter
import co.cytero.tvapp.ui.activity.SearchActivity
import co.cytero.tvapp.ui.fragment.EpgFragment
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment
import co.cytero.tvapp.ui.liveSchedule.LiveScheduleRootFragment
import co.cytero.tvapp.ui.settings.SettingsFragment
import co.cytero.tvapp.ui.viewmodel.tutorial.Tutorial
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import javax.inject.Inject

/**
 * The TV browse screen: one header for each category that the splash screen loaded into the
 * CategoriesLab (categories and the library), then Settings. Selecting a header shows its page
 * beside the headers; the search orb opens search.
 */
class MainFragment : BaseBrowseSupportFragment() {

    /**
     * Set by inject() at the start of onCreate; reading it before then throws.
     */
    @Inject
    lateinit var schedulers: SchedulersSet

    @Inject
    lateinit var categoriesLab: CategoriesLab

    /**
     * Lazy, so schedulers is read only after injection instead of at construction, when it is
     * still unset.
     */
    private val tutorial: Tutorial.ViewModel by lazy { Tutorial.ViewModel.Impl(schedulers) }

    /** A browse category: its featured and channel rows. */
    class CategoryRow(id: Long, val content: CategoryContent) : PageRow(HeaderItem(id, content.title))

    /** The TV guide's header. */
    class EpgRow(id: Long, val content: EpgCategoryContent) : PageRow(HeaderItem(id, content.title))

    /** The live schedule's header. */
    class LiveScheduleRow(id: Long, val content: LiveScheduleCategoryContent) : PageRow(HeaderItem(id, content.title))
    /** The account's library: its movies and series. */
    class LibraryRow(id: Long, title: String?) : PageRow(HeaderItem(id, title))

    class SettingsRow(id: Long, title: String) : PageRow(HeaderItem(id, title))

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Injection comes first because categoriesLab is read further down in this method.
         */
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)

        headersState = HEADERS_ENABLED
        /**
         * Back from a page moves focus to the headers instead of leaving the screen.
         */
        isHeadersTransitionOnBackEnabled = true
        setHeaderPresenterSelector(SinglePresenterSelector(HeaderPresenter()))

        /**
         * The factory receives the selected row and casts it to the class it was registered for.
         */
        mainFragmentRegistry.registerFragment(CategoryRow::class.java, object : FragmentFactory<Fragment>() {
            override fun createFragment(row: Any): Fragment =
                ChannelRowsFragment.newInstance((row as CategoryRow).content.categoryId)
        })
        mainFragmentRegistry.registerFragment(LiveScheduleRow::class.java, object : FragmentFactory<Fragment>() {
            // A null categoryId or title becomes an empty string through orEmpty.
            override fun createFragment(row: Any): Fragment = (row as LiveScheduleRow).content
                .let { LiveScheduleRootFragment.newInstance(it.categoryId.orEmpty(), it.title.orEmpty()) }
        })
        /**
         * Every library row gets the same kind of fragment; the row itself is not read.
         */
        mainFragmentRegistry.registerFragment(LibraryRow::class.java, object : FragmentFactory<Fragment>() {
            override fun createFragment(row: Any): Fragment = MyLibraryFragment.newInstance()
        })
        mainFragmentRegistry.registerFragment(EpgRow::class.java, object : FragmentFactory<Fragment>() {
            override fun createFragment(row: Any): Fragment = EpgFragment.newInstance((row as EpgRow).content.categoryId.orEmpty())
        })
        mainFragmentRegistry.registerFragment(SettingsRow::class.java, object : FragmentFactory<Fragment>() {
            override fun createFragment(row: Any): Fragment = SettingsFragment()
        })

        val rows = ArrayObjectAdapter(ListRowPresenter())
        /**
         * Each row's id is the adapter size before it is added, so ids run 0, 1, 2 in order. A
         * content matching none of the four types adds nothing, and the next one takes the same
         * id. For example, three contents whose second is of another type give ids 0 and 1.
         */
        categoriesLab.categoryContents.forEach { content ->
            val id = rows.size().toLong()
            if (content is CategoryContent) rows.add(CategoryRow(id, content))
            if (content is LiveScheduleCategoryContent) rows.add(LiveScheduleRow(id, content))
            if (content is MyLibraryCategoryContent) rows.add(LibraryRow(id, content.title))
            if (content is EpgCategoryContent) rows.add(EpgRow(id, content))
        }
        /**
         * Settings is always the last row, with an id equal to the number of rows before it.
         */
        rows.add(SettingsRow(rows.size().toLong(), getString(R.string.settings)))
        adapter = rows
        // the search orb in the title opens the search screen
        setOnSearchClickedListener { startActivity(Intent(requireContext(), SearchActivity::class.java)) }
    }

    override fun onCreateHeadersSupportFragment(): HeadersSupportFragment = HeadersFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a FrameLayout, or this cast fails.
        val root = inflater.inflate(R.layout.tv_fragment_main, container, false) as FrameLayout
        // Index 0 places the browse view beneath the layout's other children, which a FrameLayout
        // draws on top.
        root.addView(super.onCreateView(inflater, root, savedInstanceState), 0)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tutorial.bind(Tutorial.View.Impl(view, this))
    }

    override fun onDestroy() {
        tutorial.dispose()
        super.onDestroy()
    }

    /** Hides the headers while a page (my library) runs its own left menu. */
    fun turnOffNavigation() {
        // The headers come back only through turnOnNavigation.
        headersState = HEADERS_HIDDEN
    }

    fun turnOnNavigation() {
        // Restores the state that onCreate set.
        headersState = HEADERS_ENABLED
    }

    companion object {
        @JvmStatic
        fun newInstance() = MainFragment()
    }
}
