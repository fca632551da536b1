/*
 * Drives a toolbar's buttons by showing, hiding and enabling them from a stream of ActionBarState
 * values and from the navigation state kept in activity-scoped view models. A subclass calls
 * initViews to bind the buttons. onViewCreated binds the player settings button. onActivityCreated
 * then fetches the view models, attaches click listeners and subscribes to the state streams. Each
 * subscription goes into rootDisposable, which onDestroyView disposes and replaces so the next
 * view starts with a fresh container. The navigation state also picks the menu button's icon and
 * what a tap on it does.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.mediarouter.app.MediaRouteButton
import co.cytero.core.util.DPLog
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.util.ActionBarState
import co.cytero.videoapp.ui.util.ActionBarStateHelper
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.powr.koptional.rxjava2.filterSome
import io.reactivex.functions.BiFunction

abstract class BaseActionBarFragment : Fragment(), View.OnClickListener {

    protected var menuButton: ImageButton? = null
    private var shareButton: ImageButton? = null
    private var shareVideo: ImageButton? = null
    private var infoButton: AppCompatImageButton? = null
    protected var rightButtonsContainer: ViewGroup? = null

    private var castButton: MediaRouteButton? = null
    private lateinit var mOpenSearchButton: ImageButton
    private lateinit var navigationViewModel: NavigationViewModel
    /**
     * Holds every Rx subscription made for the current view; it is replaced, not reused, after
     * disposal.
     */
    private var rootDisposable = MainDisposable()
    protected lateinit var mPlayerSettings: ImageButton
    private lateinit var toolbarViewModel: ToolbarViewModel

    private var mMenuButtonState: MenuButtonState? = null


    private val castEnabledStatusHolder =  CyteroApplication.getInstance().appComponent.provideCastStatusHolder()
    private val permissionsProvider = CyteroApplication.getInstance().appComponent.providePermissionsProvider()
    /**
     * The instance made at construction is replaced in onActivityCreated.
     */
    protected var actionBarStateHelper = ActionBarStateHelper(rootDisposable, castEnabledStatusHolder, permissionsProvider)
    private var isSearchEnabled = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt here so the helper holds the current rootDisposable: onDestroyView swaps in a
        // new container, and a helper built at construction would still hold the disposed one.
        actionBarStateHelper = ActionBarStateHelper(rootDisposable, castEnabledStatusHolder, permissionsProvider)
        // navigationViewModel is read without this check below, so any other host leaves the
        // lateinit unset and makes that read throw.
        if (activity is MainActivity) {
            activity?.let {
                toolbarViewModel = ViewModelProviders.of(it).get(ToolbarViewModel::class.java)
                navigationViewModel = ViewModelProviders.of(it).get(NavigationViewModel::class.java)
            }
        }

        // These buttons come from initViews, so it must run before this point or the listeners are
        // never attached.
        shareButton?.setOnClickListener(this)
        infoButton?.setOnClickListener(this)
        shareVideo?.setOnClickListener(this)

        castButton?.let {
            CastButtonFactory.setUpMediaRouteButton(requireContext(), it)
        }

        observeNavigationViewModel()

        // States are applied on the main thread because refreshByState changes views.
        rootDisposable += onStateChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshByState(it) }

        // The cast button shows only while casting is enabled and the navigation state is
        // EPG_PORTRAIT. For example, enabled plus EPG_LANDSCAPE gives false, and the button slides
        // out. filterSome drops empty navigation states, and distinctUntilChanged keeps repeated
        // values from replaying the animation.
        rootDisposable += Observable.combineLatest(castEnabledStatusHolder.isCastEnabled(), navigationViewModel.currentState.filterSome(),
                BiFunction<Boolean, NavigationState, Boolean> { isCastEnabled, navState -> isCastEnabled && navState == NavigationState.EPG_PORTRAIT })
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isCastVisible -> changeVisibilityState(castButton, isCastVisible, true) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPlayerSettings = ViewUtils.find(view, R.id.btn_player_settings)
        mPlayerSettings.setOnClickListener(this)
    }


    /**
     * Subclasses may override this to feed refreshByState from another source.
     */
    open fun onStateChanged(): Observable<ActionBarState> {
        return actionBarStateHelper.onActionBarStateChanged()
    }

    /**
     * Nothing in this class calls initViews. mOpenSearchButton is lateinit, so setSearchVisibility
     * or refreshByState before this call throws.
     */
    open fun initViews(rootView: View) {
        menuButton = rootView.findViewById(R.id.btn_menu)
        shareButton = rootView.findViewById(R.id.btn_share)
        shareVideo = rootView.findViewById(R.id.share_video)
        infoButton = rootView.findViewById(R.id.btn_info)
        rightButtonsContainer = rootView.findViewById(R.id.right_buttons_container)
        mOpenSearchButton = rootView.findViewById(R.id.btn_search_open);
        mOpenSearchButton.visibility = View.VISIBLE;
        castButton = rootView.findViewById(R.id.casting_button);

        mOpenSearchButton.setOnClickListener {
            (activity as? OnSearchButtonClicked)?.onShowSearchScreen()
        }
    }

    // forcedHide hides every action bar view regardless of the state
    protected open fun refreshByState(actionBarState: ActionBarState,
                            forcedHide: Boolean = false) {

        // Every flag is combined the same way, so the state's animated flag applies to all buttons
        // at once.
        changeVisibilityState(menuButton, actionBarState.menuVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(rightButtonsContainer, actionBarState.rightContainerVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(shareButton, actionBarState.shareVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(infoButton, actionBarState.infoVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(shareVideo, actionBarState.shareVideoVisibility && !forcedHide, actionBarState.animated)
        // Search needs one more condition than the others: isSearchEnabled must also be true.
        setSearchVisibility(actionBarState.searchVisibility && !forcedHide && isSearchEnabled, actionBarState.animated)
        changeVisibilityState(mPlayerSettings, actionBarState.settingsVisibility && !forcedHide, actionBarState.animated)
    }

    protected open fun setSearchVisibility(searchVisibility: Boolean, animated: Boolean) {
        changeVisibilityState(mOpenSearchButton, searchVisibility, animated)
    }

    override fun onDestroyView() {
        // Disposing before super stops pending emissions from touching views that are being torn
        // down.
        rootDisposable.dispose()
        rootDisposable = MainDisposable()

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the menu click listener is reattached each time the fragment
        // becomes visible.
        setupEvents()
    }

    private fun observeNavigationViewModel() {
        // An empty optional becomes null. updateMenuButton ignores null, but the helper still
        // receives it.
        rootDisposable += navigationViewModel.currentState.subscribeNoErrors { state ->
            updateMenuButton(state.toNullable())
            actionBarStateHelper.setNavigationState(state.toNullable())
        }
    }

    private fun updateMenuButton(state: NavigationState?) {
        if (state == null) return
        // LEFT_MENU means the menu is open, so the burger is active and a tap closes it. The
        // listed top-level screens show an inactive burger that opens the menu. Any other state
        // shows a back arrow.
        val currentButtonState = when (state) {
            NavigationState.LEFT_MENU -> MenuButtonState.ACTIVE_BURGER
            NavigationState.CONTENT_MENU,
            NavigationState.EPG_PORTRAIT,
            NavigationState.EPG_LANDSCAPE,
            NavigationState.DISCOVER,
            NavigationState.SETTINGS,
            NavigationState.MY_LIBRARY,
            NavigationState.LIVE_SCHEDULE,
            NavigationState.DOWNLOADS,
            NavigationState.IN_APP_URL -> MenuButtonState.INACTIVE_BURGER
            else -> MenuButtonState.BACK
        }

        // The state's level selects which image the button's drawable displays.
        menuButton?.setImageLevel(currentButtonState.level)
        mMenuButtonState = currentButtonState
    }

    protected open fun setupEvents() {
        menuButton?.setOnClickListener {
            // Before any navigation state has arrived, a tap falls back to back navigation and
            // logs the situation.
            if (mMenuButtonState == null) {
                DPLog.e("Menu button state is null")
                activity?.onBackPressed()
                return@setOnClickListener
            }

            when(mMenuButtonState) {
                MenuButtonState.BACK -> activity?.onBackPressed()
                MenuButtonState.ACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(false)
                MenuButtonState.INACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(true)
                null -> Unit
            }
        }
    }

    /**
     * A null view is skipped. Without animation, a hidden view uses GONE, so it takes up no layout
     * space.
     */
    protected fun changeVisibilityState(view: View?, visible: Boolean, animated: Boolean) {
        if (view != null) {
            if (animated) {
                if (visible) {
                    AnimUtil.show(view, R.anim.slide_in_down)
                } else {
                    AnimUtil.hide(view, R.anim.slide_out_up)
                }
            } else {
                view.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    fun refreshAfterConfigChange() {
        actionBarStateHelper.refreshAfterConfigChange()
    }

    override fun onClick(v: View) {
        // Settings clicks are passed on only when the fragment tagged epg_fragment_tag is an
        // EpgFragment that is both visible and resumed; otherwise the click is dropped.
        if (v.id == R.id.btn_player_settings) {
            // the settings click is forwarded only while the EPG fragment is shown
            val f: Fragment? = parentFragmentManager.findFragmentByTag("epg_fragment_tag")

            if (f != null && f is EpgFragment && f.isVisible && f.isResumed)
                // All accepted clicks go to the shared ToolbarViewModel, which tells them apart by
                // the clicked view.
                toolbarViewModel.onViewClicked(v)
            else {
                // do nothing
            }

        } else
            toolbarViewModel.onViewClicked(v)
    }

    fun buttonsEnabled(isEnabled: Boolean) {
        // Does nothing without a view. The menu, search and settings buttons are not affected, and
        // enabling the container does not change its child views.
        if (view != null) {
            shareButton?.isEnabled = isEnabled
            shareVideo?.isEnabled = isEnabled
            infoButton?.isEnabled = isEnabled
            rightButtonsContainer?.isEnabled = isEnabled
        }
    }

    /**
     * The host activity implements this to open search; if it does not, search taps are ignored.
     */
    interface OnSearchButtonClicked {
        fun onShowSearchScreen()
    }
}
