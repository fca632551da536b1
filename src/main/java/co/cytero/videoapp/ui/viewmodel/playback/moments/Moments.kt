/*
 * Shows a list of timestamped moments for the playing video and keeps one entry selected to match
 * playback progress or the user's last tap. It also scrolls the list to that entry and drives an
 * input field for adding moments. View.Impl wraps the RecyclerView, its scroll state and a slowed
 * smooth scroller. ViewModel.Impl requests moments and holds each result until the player first
 * reports Playing or Paused. It wraps every moment in an item view model that shares one selection
 * stream. Taps restart that selection stream, and an auto-scroll pipeline, gated by touch
 * exploration, touch mode and user scrolling, moves the list to the selected index.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.moments.MomentViewData
import co.cytero.core.data.moments.MomentsSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.core.ui.viewmodels.BaseList
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.doOnApplyWindowInsets
import co.cytero.extenstions.dpToPx
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setPadding
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.skipFirst
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.VideoPlayer

object Moments {

    /**
     * Collapses RecyclerView's integer scroll states into three values, so auto-scroll can tell
     * user interaction from rest.
     */
    enum class ScrollState {
        IDLE, DRAGGING, SETTLING
    }

    interface View {

        fun provideListView(): BaseList.View<Moment.ViewModel, MomentViewData>

        fun provideInputFieldView(): MomentsInputField.View

        fun smoothScrollToPosition(position: Int)

        fun scrollToPosition(position: Int)

        fun setInputFieldVisibility(visible: Boolean)

        fun setListFocusable(focusable: Boolean)

        fun destroy()

        /**
         * Emits on each scroll state change but has no initial value, so subscribers that need one
         * must supply it.
         */
        val scrollState: Observable<ScrollState>

        class Impl(private val root: ViewGroup) : View {

            private val recyclerView: RecyclerView = root.find(R.id.list)
            private val inputFieldGroup: Group = root.find(R.id.input_field_group)
            private val inputFieldContainer: ViewGroup = root.find(R.id.input_field_container)

            // Each subscriber attaches its own listener, which setCancellable removes on dispose.
            // Unknown integer states are reported as IDLE.
            override val scrollState: Observable<ScrollState> = Observable.create<ScrollState> { emitter ->
                val onScrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        emitter.onNext(
                            when (newState) {
                                RecyclerView.SCROLL_STATE_IDLE -> ScrollState.IDLE
                                RecyclerView.SCROLL_STATE_DRAGGING -> ScrollState.DRAGGING
                                RecyclerView.SCROLL_STATE_SETTLING -> ScrollState.SETTLING
                                else -> ScrollState.IDLE
                            }
                        )
                    }
                }
                recyclerView.addOnScrollListener(onScrollListener)
                emitter.setCancellable { recyclerView.removeOnScrollListener(onScrollListener) }
            }

            // Slows down smooth scrolling to a position off screen
            private val layoutManager = object : LinearLayoutManager(recyclerView.context) {
                // Speed per pixel is MILLIS_PER_INCH divided by densityDpi, so at 440 dpi each
                // pixel takes 40 / 440 ≈ 0.09 ms. A larger constant gives a slower scroll.
                override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
                    val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                            MILLIS_PER_INCH / displayMetrics.densityDpi
                    }
                    smoothScroller.targetPosition = position
                    startSmoothScroll(smoothScroller)
                }
            }
            // Measures item edges on the vertical axis of the same layout manager that the list
            // uses, which smoothScrollToPosition relies on.
            private val orientationHelper = OrientationHelper.createVerticalHelper(layoutManager)
            private val decelerateInterpolator = DecelerateInterpolator()

            // The 8dp bottom padding, combined with clipToPadding false, lets the last item scroll
            // into the padded area. The root's bottom padding follows the system window inset each
            // time insets are applied.
            init {
                root.show()
                recyclerView.setPadding(bottom = 8.dpToPx(root.context))
                recyclerView.clipToPadding = false
                root.clipToPadding = false
                root.clipChildren = false
                root.doOnApplyWindowInsets { view, insets, _ ->
                    view.setPadding(bottom = insets.systemWindowInsetBottom)
                }
            }

            // The layout manager passed here is the one the scroll methods below use. Those
            // methods therefore only move the list that is built from this call.
            override fun provideListView(): BaseList.View<Moment.ViewModel, MomentViewData> {
                return BaseList.View.Impl<Moment.ViewModel, MomentViewData>(
                    root.find(R.id.moments_list),
                    "",
                    root.context.getString(R.string.moments_loading_failed),
                    BaseList.Adapter<Moment.ViewModel, MomentViewData> { parent -> MomentViewHolder(parent) },
                    layoutManager
                )
            }

            override fun provideInputFieldView(): MomentsInputField.View {
                return MomentsInputField.View.Impl(root, inputFieldContainer)
            }

            // If the item is already laid out, the list scrolls by the item's decorated start,
            // which brings its top edge to the list top. An item 300 px down scrolls 300 px, and a
            // negative start scrolls up. Otherwise the list falls back to RecyclerView's smooth
            // scroll, which uses the slowed scroller above.
            override fun smoothScrollToPosition(position: Int) {
                val view = layoutManager.findViewByPosition(position)
                if (view == null) {
                    recyclerView.smoothScrollToPosition(position)
                } else {
                    val distance = orientationHelper.getDecoratedStart(view)
                    recyclerView.smoothScrollBy(0, distance, decelerateInterpolator)
                }
            }

            // An offset of 0 puts the item's top at the list top, the same alignment the smooth
            // path reaches.
            override fun scrollToPosition(position: Int) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }

            // The Group applies visibility to every view it references at once.
            override fun setInputFieldVisibility(visible: Boolean) {
                inputFieldGroup.setVisible(visible)
            }

            // Both flags are set together so the list cannot take focus by key or by touch until
            // they are enabled.
            override fun setListFocusable(focusable: Boolean) {
                recyclerView.isFocusable = focusable
                recyclerView.isFocusableInTouchMode = focusable
            }

            // Only hides the root. Scroll listeners go away when subscriptions to scrollState are
            // disposed.
            override fun destroy() {
                root.hide()
            }

            private companion object {
                /**
                 * Time in milliseconds to scroll one inch. It feeds calculateSpeedPerPixel.
                 */
                private const val MILLIS_PER_INCH = 40f
            }
        }
    }

    interface ViewModel : Disposable {

        class Impl(
            private val view: View,
            listFactory: BaseList.Factory,
            private val momentsFactory: MomentsFactory,
            momentsSourceFactory: MomentsSource.Factory,
            touchExplorationStateProvider: TouchExplorationStateProvider,
            private val schedulers: SchedulersSet,
            private val entity: PlayingVideoEntity,
            private val touchModeState: Observable<Boolean>,
            videoPlayer: VideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit
        ) : BaseViewModel(), ViewModel {

            /**
             * Owns the item view models of the current result. It is cleared before each new
             * result so the previous items are released.
             */
            private val listItemsDisposable = newChildDisposable()
            private val momentsSource = momentsSourceFactory.create(this, entity.video.id.id)
            /**
             * replay(1).refCount() gives late subscribers the last touch exploration value while
             * at least one subscriber is active.
             */
            private val touchExplorationState = touchExplorationStateProvider.isEnabled()
                .replay(1).refCount()

            init {
                // Disposing the view model hides the view.
                this += Observables.doOnDispose { view.destroy() }

                val selectedMomentSubject = PublishSubject.create<MomentViewData>()

                // Each tap restarts the switchMap, which starts from the tapped moment (or None)
                // and then follows playback seconds. For timestamps 1000, 1500 and 4000 ms at
                // progress 2500 ms (second 2), the reduce keeps 1000: 1500 shares second 1, and
                // 4000 is past second 2. An empty list or a first moment after the position yields
                // None, which filterSome drops. Emissions are deduplicated by whole second.
                val selectedMomentState = selectedMomentSubject.map<Optional<MomentViewData>> { Some(it) }
                    .startWith(None as Optional<MomentViewData>)
                    .switchMap { selected ->
                        videoPlayer.contentProgress
                            .filter { (_, duration) -> duration > 0L }
                            .map { (progress) -> progress / MS_IN_SEC }
                            .withLatestFrom(momentsSource.moments)
                            .map { (position, list) ->
                                // Latest moment already reached, skipping moments that share a second with the previous one
                                list
                                    .reduceOrNull { previous, newVal ->
                                        when {
                                            (newVal.timestamp / MS_IN_SEC <= position) &&
                                                    newVal.timestamp / MS_IN_SEC != previous.timestamp / MS_IN_SEC -> newVal
                                            else -> previous
                                        }
                                    }
                                    ?.takeIf { it.timestamp / MS_IN_SEC <= position }
                                    .toOptional()
                            }
                            .startWith(selected)
                            .filterSome()
                            .distinctUntilChanged { prev, next -> prev.timestamp / MS_IN_SEC == next.timestamp / MS_IN_SEC }
                    }
                    .replay(1).refCount()

                // switchMap waits for the first Playing or Paused state before passing a result
                // on, and a newer result replaces a pending one. Success data becomes item view
                // models, while errors pass through. share() lets the list, input field and
                // visibility subscribers use one upstream.
                val sourceItemsState = momentsSource.requestMoments()
                    .observeOn(schedulers.main).switchMap { list ->
                        videoPlayer.state
                            .filter { it == VideoPlayer.State.Playing || it == VideoPlayer.State.Paused }
                            .take(1)
                            .map { list }
                    }
                    .doOnNext { listItemsDisposable.clear() }
                    .map { result ->
                        when (result) {
                            is NetworkResult.Success -> {
                                // Each item shares selectedMomentState, so every item sees the
                                // same selection, and each is registered for release on the next
                                // result.
                                val list = result.data.map { data ->
                                    momentsFactory
                                        .createMoment(data, entity, selectedMomentState)
                                        .also { listItemsDisposable += it }
                                }
                                // Rewraps the converted items, because the Success from the source
                                // holds raw view data rather than item view models.
                                NetworkResult.Success(list)
                            }
                            is NetworkResult.Error -> result
                        }
                    }
                    .share()

                // The list pulls its items from the lambda, and so from the shared
                // sourceItemsState.
                val list = listFactory.createList(view.provideListView(), { sourceItemsState })
                this += list

                // Taps are moved to the main thread before entering the subject, which restarts
                // selectedMomentState.
                this += list.onItemSelected
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { selectedMomentSubject.onNext(it) }

                list.refresh()

                // Only tapped moments' timestamps reach the selection handler. Moments selected by
                // playback progress do not.
                this += momentsFactory.createMomentsSelection(
                    selectedMomentSubject.map { it.timestamp },
                    videoPlayer
                )

                // The input field is told whether the last load failed, and receives playback
                // progress and the login callback.
                val inputField = momentsFactory.createInputField(
                    view.provideInputFieldView(),
                    entity.video,
                    sourceItemsState.map { it is NetworkResult.Error },
                    videoPlayer.contentProgress,
                    openLogin
                )

                // Moments entered in the field go to the source. The source later reports them
                // through newMoment, handled below.
                this += inputField.momentAdded.subscribeNoErrors { momentsSource.addMoment(it) }
                this += inputField

                // Item view models are built upstream and inserted at the source's index on the
                // main thread. They are tracked in listItemsDisposable so the next full result
                // clears them too.
                this += momentsSource.newMoment
                    .map { (index, moment) ->
                        index to momentsFactory.createMoment(moment, entity, selectedMomentState)
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { (index, moment) ->
                        listItemsDisposable += moment
                        list.addItem(index, moment)
                    }

                // distinctUntilChanged keeps repeated results of the same kind from touching the
                // view again. Input and list focus are enabled only after a successful load.
                this += sourceItemsState
                    .map { it is NetworkResult.Success }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { isLoaded ->
                        view.setInputFieldVisibility(isLoaded)
                        view.setListFocusable(isLoaded)
                    }

                // Started last, once selectedMomentState and the list exist.
                observeAutoScroll(selectedMomentState)
            }

            private fun observeAutoScroll(selectedMomentState: Observable<MomentViewData>) {
                // The view's state passes through only after moments has emitted once, starting as
                // IDLE. Subscribing and unsubscribing run on main because the listener changes the
                // RecyclerView.
                val scrollState = Observable.combineLatest(
                    momentsSource.moments,
                    view.scrollState.subscribeOn(schedulers.main).unsubscribeOn(schedulers.main).startWith(ScrollState.IDLE),
                    BiFunction<List<MomentViewData>, ScrollState, ScrollState> { _, state -> state }
                ).share()

                // Auto scroll is off while touch exploration is on or outside of touch mode;
                // it pauses while the user scrolls and resumes after the list stays idle for a while
                this += Observable.combineLatest(
                    touchExplorationState,
                    touchModeState,
                    BiFunction<Boolean, Boolean, Boolean> { isTouchExplorationEnabled, isInTouchMode ->
                        !isInTouchMode || isTouchExplorationEnabled
                    }
                )
                    .distinctUntilChanged()
                    .switchMap { isTalkBackEnabled ->
                        when (isTalkBackEnabled) {
                            // With touch exploration on or outside touch mode, no positions are
                            // emitted at all.
                            true -> Observable.empty<Int>()
                            // Idle states debounced by 5000 ms emit true, and startWith(true)
                            // enables auto-scroll at once. Any non-idle state emits false
                            // immediately. If the user drags, scrolling stops; after 5 s idle, the
                            // replayed selection scrolls the list back.
                            false -> Observable
                                .merge(
                                    scrollState.filterTrue { it == ScrollState.IDLE }
                                        .debounce(AUTOSCROLL_DELAY, TimeUnit.MILLISECONDS)
                                        .subscribeOn(schedulers.computation)
                                        .map { true }
                                        .startWith(true),
                                    scrollState.filterTrue { it != ScrollState.IDLE }.map { false }
                                )
                                .switchMap {
                                    // true subscribes to the selection again and maps it to its
                                    // index in the latest moments, or -1 if it is absent. false
                                    // switches to never, which stops further positions.
                                    when (it) {
                                        true -> selectedMomentState
                                            .distinctUntilChanged()
                                            .withLatestFrom(momentsSource.moments) { selected, moments ->
                                                moments.indexOfFirst { it == selected }
                                            }
                                        false -> Observable.never<Int>()
                                    }
                                }
                        }
                    }
                    .share()
                    .run {
                        // The first position is jumped to, later ones are scrolled to smoothly
                        Observable.merge(
                            takeFirst().map { it to false },
                            skipFirst().map { it to true }
                        )
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { (position, animate) ->
                        when (position) {
                            // -1 from indexOfFirst means the selected moment is not in the list,
                            // so nothing scrolls.
                            NO_POSITION -> Unit
                            else -> when (animate) {
                                true -> view.smoothScrollToPosition(position)
                                false -> view.scrollToPosition(position)
                            }
                        }
                    }
            }

            private companion object {
                /**
                 * Matches the -1 that indexOfFirst returns when nothing matches.
                 */
                private const val NO_POSITION = -1
                private const val MS_IN_SEC = 1000L
                /**
                 * 1000 × 5 = 5000 ms of idle list before auto-scroll resumes.
                 */
                private const val AUTOSCROLL_DELAY = MS_IN_SEC * 5
            }
        }
    }

    /**
     * Keeps the bound item view model so unbind can release it. A new Moment.View.Impl wraps
     * itemView on every bind.
     */
    private class MomentViewHolder(parent: ViewGroup) :
        BaseList.ViewHolder<Moment.ViewModel, MomentViewData>(parent, R.layout.view_list_moment) {

        private var viewModel: Moment.ViewModel? = null

        override fun bind(item: Moment.ViewModel, onItemSelected: (MomentViewData) -> Unit) {
            viewModel = item
            item.bind(Moment.View.Impl(itemView), onItemSelected)
        }

        /**
         * Does nothing when no item is bound, and clears the reference so a repeated unbind does
         * not release the item twice.
         */
        override fun unbind() {
            viewModel?.unbind()
            viewModel = null
        }
    }
}
