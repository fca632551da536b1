/*
 * Renders muted users as list rows and reports taps on a row's unmute button through
 * onUnmuteClick. The view holder shows either the unmute button or a progress bar, depending on
 * the row's unmuting state. A full bind switches between them at once, while a bind with a
 * matching payload fades between them. The click listener is reset along with each state change
 * and is cleared while a row is unmuting or after unbind.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setInvisible
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R

class MutedUserAdapter(
    private val onUnmuteClick: (MuteViewData) -> Unit
) : DelegateAdapter.BaseListItemDelegateAdapter<MuteViewData, MuteViewData, MutedUserAdapter.ViewHolder>() {

    override fun getLayoutRes() = R.layout.muted_list_user_item

    override fun isMatchingType(item: Any) = item is MuteViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onUnmuteClick)

    class ViewHolder(
        view: View,
        private val onUnmuteClick: (MuteViewData) -> Unit
    ) : BaseViewHolder<MuteViewData>(view) {

        private val username: TextView = view.find(R.id.username)
        private val unmute: ImageButton = view.find(R.id.unmute)
        private val progress: ProgressBar = view.find(R.id.progress)

        override fun bind(item: MuteViewData) {
            username.text = item.user.username
            handleUnmuting(item.unmutingState)
            setClickListener(item)
        }

        // Only a MuteViewData payload with the same id and a different unmuting state triggers
        // work, and then the bound item's state is applied with a fade; other payloads are ignored
        // here.
        override fun bind(item: MuteViewData, payloads: List<Any>) {
            super.bind(item, payloads)
            payloads.forEach {
                if (it is MuteViewData) {
                    if (it.id == item.id) {
                        if (it.unmutingState != item.unmutingState) {
                            handleUnmuting(item.unmutingState, true)
                            setClickListener(item)
                        }
                    }
                }
            }
        }

        // Clears the listener so a recycled holder does not keep calling back with its old item.
        override fun unbind() {
            super.unbind()
            unmute.setOnClickListener(null)
        }

        // Unmuting hides the button and gives the progress bar the state's description, while
        // NotUnmuting shows the button with its own description.
        private fun handleUnmuting(unmutingState: MuteViewData.Unmute, isSmooth: Boolean = false) {
            when (unmutingState) {
                is MuteViewData.Unmute.Unmuting -> {
                    setUnmuteVisibility(isVisible = false, isSmooth = isSmooth)
                    progress.contentDescription = unmutingState.contentDescription
                }
                is MuteViewData.Unmute.NotUnmuting -> {
                    setUnmuteVisibility(isVisible = true, isSmooth = isSmooth)
                    unmute.contentDescription = unmutingState.contentDescription
                }
            }
        }

        // The button and the progress bar are always set to opposite visibility, and isSmooth
        // picks fading over an immediate switch.
        private fun setUnmuteVisibility(isVisible: Boolean, isSmooth: Boolean) {
            if (isSmooth) {
                unmute.setVisibilityWithFade(isVisible) { it.setInvisible() }
                progress.setVisibilityWithFade(!isVisible)
            } else {
                if (isVisible)
                    unmute.show()
                else
                    unmute.setInvisible()
                progress.setVisible(!isVisible)
            }
        }

        private fun setClickListener(item: MuteViewData) {
            // No listener is set while unmuting, so taps on the button do nothing until the state
            // changes; otherwise a tap sends the item bound here.
            if (item.unmutingState is MuteViewData.Unmute.Unmuting) {
                unmute.setOnClickListener(null)
            } else {
                unmute.setOnClickListener { onUnmuteClick(item) }
            }
        }
    }
}
