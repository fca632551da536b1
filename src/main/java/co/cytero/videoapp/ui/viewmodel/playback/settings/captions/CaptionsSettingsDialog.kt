/*
 * Shows caption choices as radio buttons in a bottom-sheet dialog and keeps them in step with a
 * caption settings service. The ViewModel maps the service's settings into view data and renders
 * them. It sends each radio selection back to the service. After every render it asks the view to
 * scroll to the selected entry. A dialog dismissal or a back click disposes the ViewModel, and
 * disposal dismisses the dialog, so each one ends the other.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.captions

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.widget.NestedScrollView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.dismissed
import co.cytero.extenstions.find
import co.cytero.extenstions.findNullable
import co.cytero.extenstions.getScreenSize
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.widget.checkedChanges

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object CaptionsSettingsDialog {

    interface View {

        val onCaptionLanguageTypeSelected: Observable<Optional<CaptionSettingViewData>>

        val onDialogDismissed: Observable<Unit>

        val onItemsDisplayed: Observable<Unit>

        fun setCaptionsSettings(settings: List<CaptionSettingViewData>)

        fun destroy()

        fun scrollTo(position: Int)

        class Impl(
            activity: Activity
        ) : View {

            // The dialog is shown as soon as Impl is built. Properties initialise top to bottom,
            // so the later lookups of the radio group and scroll view run after setContentView has
            // put them in place.
            private val dialog = BottomSheetDialog(activity, R.style.ThemeDialog_NoShapeAppearance).apply {
                setContentView(R.layout.dialog_playback_settings_radiogroup)
                (find<android.view.View>(R.id.design_bottom_sheet) as? FrameLayout)?.setBackgroundResource(R.drawable.bottomsheet_rounded)
                show()
            }

            private val size = activity.getScreenSize()

            // The lambda runs once, straight away. On a tablet with a 1200 px wide screen, for
            // example, the window becomes 800 px wide and full height.
            private val view = {
                // On tablets the sheet takes two thirds of the screen width
                if (activity.resources.getBoolean(R.bool.is_tablet)) {
                    dialog.window?.setLayout((size.width * 2f / 3).roundToInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                }
                dialog.find<RadioGroup>(R.id.radio_group)
            }()

            private val scrollView = dialog.find<NestedScrollView>(R.id.nested_scroll_view)

            override val onDialogDismissed: Observable<Unit> = dialog.dismissed()

            // Ids are list indices, so the checked id leads back to the button whose tag holds its
            // view data. An id with no matching child, or a child without such a tag, gives an
            // empty Optional.
            override val onCaptionLanguageTypeSelected: Observable<Optional<CaptionSettingViewData>> = view
                    .checkedChanges()
                    .map { (view.findNullable<android.view.View>(it)?.tag as? CaptionSettingViewData).toOptional() }

            // A BehaviorSubject replays the last render signal, so a subscriber that arrives after
            // a render still reacts to it.
            override val onItemsDisplayed = BehaviorSubject.create<Unit>()

            override fun setCaptionsSettings(settings: List<CaptionSettingViewData>) {
                // Every call rebuilds the whole list, so stale buttons from an earlier settings
                // list never remain.
                view.removeAllViews()
                settings.forEachIndexed { index, settingViewData ->
                    (view.inflate(R.layout.item_player_v2_settings_radio_button, false) as RadioButton).also {
                        it.tag = settingViewData
                        // Each button's id is its index, and the selection stream above depends on
                        // that to find the button again.
                        it.id = index
                        it.isChecked = settingViewData.selected
                        it.text = settingViewData.title
                    }
                            .let { view.addView(it) }
                }

                onItemsDisplayed.onNext(Unit)
            }

            override fun destroy() {
                dialog.dismiss()
            }

            // An index of -1, which the ViewModel sends when nothing is selected, has no child
            // here. The return then leaves the whole method, so the expansion check further down
            // is skipped too.
            override fun scrollTo(position: Int) {
                (view.getChildAt(position) ?: return).also {
                    if (!isItemOnScreen(it)) {
                        scrollView.requestChildFocus(view, it)
                        dialog.behavior.state = STATE_EXPANDED
                    }
                }

                // When every item fits without scrolling, the sheet is expanded so that the full
                // list shows.
                if (!listHasScroll()) {
                    dialog.behavior.state = STATE_EXPANDED
                }
            }

            private fun listHasScroll(): Boolean {
                // The group is never empty here, because scrollTo only gets this far after it has
                // found a child.
                val lastItem = view.getChildAt(view.childCount - 1)
                return getItemBottomCoordinate(view, lastItem) > scrollView.height
            }

            private fun isItemOnScreen(item: android.view.View): Boolean {
                val bottomOfView = getViewVisibleHeight(scrollView)
                val bottomOfItem = getItemBottomCoordinate(view, item)

                // Compares positions measured from the group's top against the part of the
                // scroll view's height that lies above the bottom of the screen.
                return bottomOfItem < bottomOfView
            }

            // Maps the item's drawing rect into the container's coordinates, which gives the
            // item's bottom edge measured from the top of the group.
            private fun getItemBottomCoordinate(container: ViewGroup, item: android.view.View): Int {
                val coordinates = Rect()
                item.getDrawingRect(coordinates)
                container.offsetDescendantRectToMyCoords(item, coordinates)
                return coordinates.bottom
            }

            // Height of the view, limited to the space between its top and the bottom of the screen
            private fun getViewVisibleHeight(view: android.view.View): Int {
                val array = IntArray(2)
                view.getLocationOnScreen(array)
                val top = array[1]
                // For example, a scroll view 900 px tall whose top sits at 1500 px on a screen
                // 2000 px tall gives 500.
                return minOf(view.height, size.height - top)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {

        class Impl(
            private val view: View,
            resources: StringResources,
            service: CaptionsSettingService,
            schedulers: SchedulersSet,
            onBackClicked: Observable<Unit>
        ) : BaseViewModel(), ViewModel {

            init {
                // Disposing the ViewModel dismisses the dialog, so whatever calls dispose also
                // closes the sheet.
                this += Observables.doOnDispose { view.destroy() }
                this += view.onDialogDismissed.subscribeNoErrors { dispose() }
                this += onBackClicked.subscribeNoErrors { dispose() }

                // distinctUntilChanged skips the rebuild when the new list equals the previous
                // one. The view is then updated on the main scheduler.
                service.settings
                        .distinctUntilChanged()
                        .map { it.map { CaptionSettingViewData.create(it, resources) } }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::setCaptionsSettings)
                        .also { this += it }

                // Repeated identical selections are dropped, and only selections that carry view
                // data reach the service.
                view.onCaptionLanguageTypeSelected
                        .distinctUntilChanged()
                        .filterSome()
                        .subscribeNoErrors { service.selectCaptionsType(it.closedCaption.type) }
                        .also { this += it }

                // Each render signal reads the service's settings again. switchMap drops the read
                // started by an earlier render. The index of the first selected entry is then
                // passed to scrollTo, which ignores -1.
                view.onItemsDisplayed
                        .switchMap { service.settings }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { settings -> view.scrollTo(settings.indexOfFirst { it.selected }) }
                        .also { this += it }
            }
        }
    }
}
