/*
 * Shows a bottom-sheet dialog that lists the current video's qualities as radio buttons and writes
 * the picked quality back to the qualities source. ViewModel.Impl merges the available and
 * selected qualities into QualityViewData rows and pushes them to View on the main scheduler. It
 * also listens to the view's dismiss and selection streams. Disposing the view model dismisses the
 * dialog through its first registered disposable, so a dismissal and a selection both end in the
 * same teardown.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.quality

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.playback.quality.Quality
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlin.math.roundToInt
import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object QualitySettingsDialog {

  interface ViewModel : Disposable, AddDisposable {

    /**
     * All subscriptions are set up in the constructor and added to the base class, so a single
     * dispose() ends every one of them.
     */
    class Impl(
        view: View,
        qualitiesSource: CurrentVideoQualitiesSource,
        stringResources: StringResources,
        schedulers: SchedulersSet
    ) : BaseViewModel(), ViewModel {

      init {
        // destroy view when disposed
        plusAssign(Observables.doOnDispose { view.destroy() })

        // Rebuilds the whole list whenever either source emits, and emits nothing until both
        // sources have emitted at least once.
        val qualities = Observable.combineLatest(
            qualitiesSource.videoQualities,
            qualitiesSource.selectedQuality,
            BiFunction { availableQualities: List<Quality>, selectedQuality: Quality ->
              availableQualities.map { quality ->
                val title = if (quality is Quality.Auto) {
                  stringResources.getString(R.string.auto)
                } else {
                  stringResources.getString(R.string.n_p, quality.resolution)
                }

                // The selected flag compares only resolution, so a row is checked whenever its
                // resolution equals the selected one, even if the Quality objects differ.
                QualityViewData(
                    quality = quality,
                    title = title,
                    selected = quality.resolution == selectedQuality.resolution
                )
              }
            }
        )
            .observeOn(schedulers.main)

        // show available qualities
        plusAssign(qualities.subscribeNoErrors { view.showQualities(it) })

        // dispose on dialog dismiss
        plusAssign(view.onDialogDismissed.subscribeNoErrors { dispose() })

        // if quality is selected -> update quality source and close the dialog
        plusAssign(view.onQualitySelected.filterSome().subscribeNoErrors {
          qualitiesSource.setQuality(it.quality)
          dispose()
        })
      }
    }
  }

  interface View {
    fun showQualities(qualities: List<QualityViewData>)
    fun destroy()

    val onDialogDismissed: Observable<Unit>
    val onQualitySelected: Observable<Optional<QualityViewData>>

    /**
     * Builds, styles and shows the dialog in its constructor, so creating an instance puts the
     * sheet on screen.
     */
    class Impl(activity: Activity) : View {

      private val dialog: BottomSheetDialog
      private val view: RadioGroup

      override val onDialogDismissed: Observable<Unit>
      override val onQualitySelected: Observable<Optional<QualityViewData>>

      init {
        BottomSheetDialog(activity, R.style.ThemeDialog_NoShapeAppearance).also {
          it.setContentView(R.layout.dialog_playback_settings_radiogroup)
          val bottomLayout = it.find<android.view.View>(
              R.id.design_bottom_sheet
          ) as? FrameLayout
          bottomLayout?.setBackgroundResource(
              R.drawable.bottomsheet_rounded
          )
          // Opens the sheet fully expanded rather than at its peek height.
          it.behavior.state = BottomSheetBehavior.STATE_EXPANDED
          it.show()
          val screenSize = activity.getScreenSize()
          // On tablets the window is narrowed to two thirds of the screen width, rounded: a 1200
          // px wide screen gives an 800 px sheet, with full height.
          if (activity.resources.getBoolean(R.bool.is_tablet)) {
            it.window?.setLayout(
                (screenSize.width * 2 / 3f).roundToInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
          }
          this.dialog = it
        }

        this.view = dialog.find(R.id.radio_group)

        onDialogDismissed = dialog.dismissed()

        // Maps each change of the checked id to the QualityViewData stored in that button's tag.
        // An id with no matching child, or a tag of another type, becomes an empty Optional, which
        // the view model filters out.
        onQualitySelected = RxRadioGroup.checkedChanges(this.view)
            .map { checkedId ->
              (view.findNullable<android.view.View>(checkedId)?.tag as? QualityViewData).toOptional()
            }
      }

      override fun showQualities(qualities: List<QualityViewData>) {
        // Clearing first makes the index-based ids below restart from 0 on each update, so ids
        // stay unique within the group.
        view.removeAllViews()
        qualities.forEachIndexed { index, qualityViewData ->
          val button = view.inflate(
              R.layout.item_player_v2_settings_radio_button,
              attachToRoot = false
          ) as RadioButton
          button.tag = qualityViewData
          // The id is the row's position in the list, and onQualitySelected resolves that id back
          // to this button.
          button.id = index
          button.isChecked = qualityViewData.selected
          button.text = qualityViewData.title
          view.addView(button)
        }
      }

      override fun destroy() {
        dialog.dismiss()
      }
    }
  }
}
