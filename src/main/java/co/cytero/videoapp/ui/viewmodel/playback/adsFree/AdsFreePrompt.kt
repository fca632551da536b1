/*
 * Shows a full-height bottom sheet with two buttons and turns the user's answer into one Result
 * stream. View.Impl builds and shows the dialog as soon as it is constructed, then exposes button
 * clicks and other dismissals as observables. ViewModel.Impl merges those into Continue or Later
 * and stores the current time in the repository when it is created. A button click dismisses the
 * dialog before the click reaches subscribers, so the cancel stream has to be cut off by those
 * clicks.
 */
package co.cytero.videoapp.ui.viewmodel.playback.adsFree

import android.app.Activity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.FrameLayout
import co.cytero.extenstions.dismissed
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import java.util.Date
import tv.powr.arch.BaseViewModel
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository

object AdsFreePrompt {

    interface ViewModel : tv.powr.arch.ViewModel {

        val result: Observable<Result>

        class Impl(
            view: View,
            private val adsFreeRequestIntervalRepository: AdsFreeRequestIntervalRepository,
            baseViewModel: tv.powr.arch.ViewModel = BaseViewModel()
        ) : ViewModel, tv.powr.arch.ViewModel by baseViewModel {

            // Cancelling the prompt is treated the same as choosing "later"
            override val result: Observable<Result> = Observable
                .merge(
                    view.onContinueClicked.map { Result.Continue },
                    view.onLaterClicked.map { Result.Later },
                    view.onCanceled.map { Result.Later }
                )
                .share()

            // The time is saved when the view model is built, so the prompt counts as shown even
            // if the user never answers.
            init {
                saveRequestTimestamp()
            }

            private fun saveRequestTimestamp() {
                adsFreeRequestIntervalRepository.saveRequestTimestamp(Date())
            }
        }

        sealed class Result {
            object Continue : Result()
            object Later : Result()
        }
    }

    interface View {

        val onContinueClicked: Observable<Unit>

        val onLaterClicked: Observable<Unit>

        val onCanceled: Observable<Unit>

        fun destroy()

        class Impl(activity: Activity) : View {

            private val dialog = createDialog(activity)

            private val continueButton = dialog.find<Button>(R.id.button_continue)
            private val laterButton = dialog.find<Button>(R.id.button_later)

            // Both the view model's merge and onCanceled's takeUntil subscribe here; share keeps
            // them on one upstream, so each click calls destroy once and both see the same event.
            override val onContinueClicked =
                continueButton.clicks().doOnNext { destroy() }.share()

            override val onLaterClicked =
                laterButton.clicks().doOnNext { destroy() }.share()

            // Only dismissals that did not come from one of the buttons
            override val onCanceled = dialog.dismissed().takeUntil(
                Observable.merge(onContinueClicked, onLaterClicked)
            )

            override fun destroy() {
                dialog.dismiss()
            }

            private fun createDialog(activity: Activity): BottomSheetDialog {
                val dialog = BottomSheetDialog(activity, R.style.ThemeDialog_NoGuestNavigationBar)
                dialog.setContentView(R.layout.dialog_ads_free_prompt)
                // Opening expanded and skipping the collapsed state keeps the sheet from resting
                // half-open, and turning off dragging stops it being swiped away.
                dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                dialog.behavior.setSkipCollapsed(true)
                dialog.behavior.isDraggable = false
                dialog.show()

                // Both the dialog window and the sheet container are set to full height; either
                // one alone would not make the sheet fill the screen.
                dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)

                updateHeightToMatchParent(dialog.find(R.id.design_bottom_sheet))

                return dialog
            }

            // Assigning layoutParams back, not just editing height in place, is what triggers a
            // new layout pass.
            private fun updateHeightToMatchParent(bottomSheet: FrameLayout) {
                bottomSheet.layoutParams = bottomSheet.layoutParams.apply {
                    height = MATCH_PARENT
                }
            }
        }
    }
}
