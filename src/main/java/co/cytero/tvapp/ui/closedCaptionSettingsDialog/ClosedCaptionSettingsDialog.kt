/*
 * Shows a leanback guided-step list of closed caption options and applies the one the user picks.
 * onInit builds a view model from the stored settings component's caption service and the app
 * component's schedulers. observeViewModel then ties the view model's caption list to
 * setCaptionsSettings and back presses to closing the steps. Each caption entry becomes a
 * SettingsGuidedAction that carries its view data, so a click hands that data back to the view
 * model and then closes the dialog.
 */
package co.cytero.tvapp.ui.closedCaptionSettingsDialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.GuidedAction

import co.cytero.core.data.platform.StringResources
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.contextMenu.ClosedCaptionDialogViewModel
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionSettingViewData

import io.reactivex.disposables.Disposable

import java.util.Locale

import kotlin.properties.Delegates

import tv.powr.core.android.fragment.BaseGuideFragment

class ClosedCaptionSettingsDialog : BaseGuideFragment() {

    private var viewModel: ClosedCaptionDialogViewModel? = null

    // The component is created beforehand through ClosedCaptionDialogComponentFactory.dependAndGet
    private val settingsComponent: ClosedCaptionSettingsComponent by lazy {
        // requireNotNull throws IllegalArgumentException if no component exists yet; lazy delays
        // this check until onInit first reads it.
        requireNotNull(ClosedCaptionDialogComponentFactory.get())
    }

    override fun onInit(fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        val viewModel = ClosedCaptionDialogViewModel(
            resources = StringResources.Impl(resources),
            service = settingsComponent.captionsSettingService(),
            schedulers = component.provideSchedulersSet()
        ).also {
            // Kept in the field so onGuidedActionClicked can reach the same instance later.
            this.viewModel = it
        }

        observeViewModel(viewModel, fragmentHolder)

        // The view model is returned as the Disposable for this init, and observeViewModel adds
        // both of its subscriptions to it with +=.
        return viewModel
    }

    override fun onCreateBackgroundView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return super.onCreateBackgroundView(inflater, container, savedInstanceState).apply {
            // Transparent, so whatever lies behind the dialog stays visible.
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        super.onGuidedActionClicked(action)
        // The title is a plain GuidedAction, so only caption entries pass this check.
        if (action is SettingsGuidedAction) {
            viewModel?.selectClosedCaption(action.value.item)
            finishGuidedStepSupportFragments()
        }
    }

    private fun observeViewModel(
        viewModel: ClosedCaptionDialogViewModel,
        fragmentHolder: FragmentHolder
    ) {
        // Here viewModel is the parameter, which shadows the field.
        viewModel += viewModel
            .closedCaptions
            .subscribeNoErrors { setCaptionsSettings(it) }

        viewModel += fragmentHolder
            .onBackPressed
            .subscribeNoErrors { finishGuidedStepSupportFragments() }
    }

    /**
     * Rebuilds the whole list on each emission, with the title first and then one action per
     * setting in the given order. An empty list leaves only the title.
     */
    private fun setCaptionsSettings(settings: List<CaptionSettingViewData>) {
        val actions = ArrayList<GuidedAction>()

        actions.add(
            createTitle(getString(R.string.player_settings_closed_captions))
        )

        val list = settings.map { item ->
            createAction(
                item = Item(
                    title = item.title,
                    item = item
                ),
                isChecked = item.selected
            )
        }

        actions.addAll(list)

        setActions(actions)
    }

    /**
     * Not focusable, so D-pad focus skips the heading.
     */
    private fun createTitle(title: String): GuidedAction {
        return GuidedAction.Builder(requireContext())
            .title(title)
            .focusable(false)
            .build()
    }

    private fun createAction(
        item: Item,
        isChecked: Boolean,
    ): GuidedAction {
        // Checked state and icon are fixed at build time, so a changed selection only shows once
        // the next emission rebuilds the actions.
        return SettingsGuidedAction.Builder(
            requireContext(),
            item
        )
            .title(item.title.uppercase(Locale.ROOT))
            .checked(isChecked)
            .icon(
                if (isChecked) R.drawable.radio_button_square_selected
                else R.drawable.radio_button_square_unselected
            )
            .build()
    }

    data class Item(val title: String, val item: CaptionSettingViewData)

    class SettingsGuidedAction : GuidedAction() {
        /**
         * Reading this before it is set throws; Builder.build sets it right after applyValues.
         */
        var value: Item by Delegates.notNull()

        class Builder(
            context: Context,
            private val value: Item
        ) : GuidedAction.Builder(context) {
            override fun build(): GuidedAction =
                SettingsGuidedAction().also {
                    // applyValues copies the builder's title, checked state and icon onto the new
                    // action.
                    applyValues(it)
                    it.value = value
                }
        }
    }

}
