/*
 * Shows a guided-step panel for choosing a playback quality, acting as the View of the quality
 * settings view model. The view model is built in `onViewCreated` with this fragment and app-level
 * providers, held in `rootDisposable`, and disposed in `onDestroyView`. It pushes the quality list
 * and checked positions in through `showQualities`, `setSelectedPosition` and `clearAtPosition`.
 * Clicks flow back out through `onQualitySelected`.
 */
package co.cytero.tvapp.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction

import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.tvapp.ui.viewmodel.quality.QualitySettings
import co.cytero.tvapp.ui.viewmodel.quality.viewdata.QualityViewData
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import io.reactivex.subjects.PublishSubject

class QualitySelectionFragment : GuidedStepSupportFragment(), QualitySettings.View {
    private val rootDisposable = MainDisposable()
    /**
     * A hot subject, so clicks made while nothing is subscribed are not replayed.
     */
    override val onQualitySelected = PublishSubject.create<QualityViewData>()

    companion object {
        fun newInstance(): QualitySelectionFragment {
            return QualitySelectionFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appComponent = CyteroApplication.getInstance().appComponent
        rootDisposable += QualitySettings.ViewModel.Impl(
            this,
            appComponent.provideQualitiesProvider(),
            appComponent.provideStringResources(),
            appComponent.provideSchedulersSet()
        )
    }

    override fun onDestroyView() {
        rootDisposable.dispose()
        super.onDestroyView()
    }

    override fun onProvideTheme(): Int {
        return R.style.TvGuidedPanelTheme
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        super.onGuidedActionClicked(action)
        // Actions that carry no quality, such as the builder's fallback, are ignored.
        val guideAction = action as? QualityGuideAction ?: return
        onQualitySelected.onNext(guideAction.quality)
    }

    override fun showQualities(qualities: List<QualityViewData>) {
        // All actions share check set 1, which makes them one radio group. This replaces any
        // earlier action list.
        actions = qualities.map { data ->
            QualityGuideAction.Builder(requireContext())
                .quality(data)
                .title(data.title)
                .checkSetId(1)
                .enabled(true)
                .focusable(true)
                .build()
        }
    }

    /**
     * `position` must be a valid index into the current actions, or the list lookup throws.
     */
    override fun setSelectedPosition(position: Int) {
        actions[position].isChecked = true
        selectedActionPosition = position
        notifyActionChanged(position)
    }

    override fun clearAtPosition(position: Int) {
        actions[position].isChecked = false
        notifyActionChanged(position)
    }

    /**
     * A guided action that also carries the quality it stands for, so a click can report it
     * directly.
     */
    private class QualityGuideAction(val quality: QualityViewData) : GuidedAction() {
        class Builder(context: Context) : GuidedAction.Builder(context) {
            private var quality: QualityViewData? = null

            fun quality(quality: QualityViewData) = apply {
                this.quality = quality
            }

            override fun build(): GuidedAction {
                // Without a quality, this falls back to a plain action. `applyValues` then copies
                // the builder's title, check set and flags onto whichever action was made.
                val action = quality?.let { QualityGuideAction(it) } ?: GuidedAction.Builder(context).build()
                applyValues(action)
                return action
            }
        }
    }
}
