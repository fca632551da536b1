/*
 * Presents closed-caption choices as a leanback guided step and writes the chosen one back to an
 * activity-scoped ClosedCaptionsViewModel. onCreateActions builds a non-focusable title, an OFF
 * entry and one entry per available caption item. It marks the matching entry with the selected
 * radio icon. Each choice is a SettingsGuidedAction carrying an Item, so a click can pass that
 * entry's caption item to changeCCSettings and then call the activity's onBackPressed.
 */
package co.cytero.tvapp.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import androidx.lifecycle.ViewModelProviders
import co.cytero.common.viewmodels.ClosedCaptionsViewModel
import co.cytero.videoapp.R
import io.reactivex.disposables.CompositeDisposable

class PlayerSettingsDialog : GuidedStepSupportFragment() {

    private lateinit var closedCaptionsViewModel: ClosedCaptionsViewModel
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is fetched before super.onCreate because the guided step base class
        // builds its actions during onCreate, and onCreateActions reads lastClosedCaptions.
        closedCaptionsViewModel = ViewModelProviders.of(requireActivity())
            .get(ClosedCaptionsViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateBackgroundView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return super.onCreateBackgroundView(inflater, container, savedInstanceState).also {
            it.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        super.onCreateActions(actions, savedInstanceState)
        val ccTitle = getString(R.string.player_settings_closed_captions)
        actions += createTitle(ccTitle)

        val ccSettings = closedCaptionsViewModel.lastClosedCaptions
        getContext()?.let {
            // The OFF entry wraps an item built with two null fields. It is drawn as selected when
            // suitableItem is null, and clicking it passes that item to changeCCSettings.
            val closedCaptionsOffItem = ClosedCaptionsViewModel.Item(null, "OFF", null)
            val title = it.getString(R.string.player_settings_closed_captions_off)
            if (title != null) {
                actions += createAction(
                    Item(
                        title,
                        closedCaptionsOffItem
                    ),
                    selected = ccSettings.suitableItem == null
                )
            }
        }

        // Each caption item is marked selected when it equals suitableItem under ==, so the match
        // depends on the item's equals.
        for (it in ccSettings.items) {
            actions += createAction(
                Item(
                    it.label,
                    it
                ),
                selected = ccSettings.suitableItem == it
            )
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        super.onGuidedActionClicked(action)
        (action as? SettingsGuidedAction)?.let {
            closedCaptionsViewModel.changeCCSettings(it.value.item)
        }
        activity?.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun createTitle(title: String): GuidedAction {
        val builder = GuidedAction.Builder(context)
        return builder
            .title(title)
            .focusable(false)
            .build()
    }

    private fun createAction(item: Item, selected: Boolean): GuidedAction {
        val builder = SettingsGuidedAction.Builder(context, item)
        return builder
            .title(item.title?.uppercase() ?: "")
            .icon(
                if (selected) R.drawable.radio_button_square_selected
                else R.drawable.radio_button_square_unselected
            )
            .build()
    }

    data class Item(
        val title: String?,
        val item: ClosedCaptionsViewModel.Item
    )

    class SettingsGuidedAction : GuidedAction() {

        lateinit var value: Item
            private set

        class Builder(context: Context?, private val value: Item) : GuidedAction.Builder(context) {

            /**
             * applyValues copies the builder's title, icon and focus settings into the new action,
             * and then the Item is attached so onGuidedActionClicked can read it. The value field
             * is only set on actions built through this Builder.
             */
            override fun build(): GuidedAction {
                val action = SettingsGuidedAction()
                applyValues(action)
                action.value = value
                return action
            }
        }
    }

}
