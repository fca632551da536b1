/*
 * Shows playback position and duration as two text labels fed from Rx streams. The view model
 * subscribes to the duration and position observables, drops repeated values, moves to the main
 * scheduler and passes each value to the view, which formats it into its label. Disposing the view
 * model calls the view's destroy, which hides the label group that the view showed when it was
 * built.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.PlayerUtils
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Formatter
import java.util.Locale

object PlayerControlsPositionLabels {
    interface View {
        fun setProgressCurrent(position: Long)
        fun setProgressDuration(duration: Long)
        fun destroy()

        class Impl(view: android.view.View) : View {

            private val labelsGroup: android.view.View = view find R.id.playback_control_group_position_duration
            private val durationLabel: TextView = view find R.id.playback_control_duration_label
            private val positionLabel: TextView = view find R.id.playback_control_position_label
            // Both labels share this builder and formatter, and every update reuses them. Updates
            // must therefore stay on one thread, which the view model's hop to the main scheduler
            // provides.
            private val formatBuilder: StringBuilder = StringBuilder()
            private val formatter: Formatter = Formatter(formatBuilder, Locale.getDefault())

            init {
                labelsGroup.show()
            }

            override fun setProgressCurrent(position: Long) {
                positionLabel.text = PlayerUtils.getStringForTime(formatBuilder, formatter, position)
            }

            override fun setProgressDuration(duration: Long) {
                durationLabel.text = PlayerUtils.getStringForTime(formatBuilder, formatter, duration)
            }

            override fun destroy() {
                labelsGroup.hide()
            }
        }
    }

    interface ViewModel : Disposable {
        class Impl(
            view: View,
            schedulersSet: SchedulersSet,
            duration: Observable<Long>,
            position: Observable<Long>
        ) : BaseViewModel(), ViewModel {

            init {
                // This is registered with the view model next to the two subscriptions below, so
                // disposing the view model also runs the view's destroy.
                this +=
                        Observables.doOnDispose { view.destroy() }
                this +=
                        duration
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                            .subscribeNoErrors { view.setProgressDuration(it) }
                this +=
                        position
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                            .subscribeNoErrors { view.setProgressCurrent(it) }
            }
        }
    }
}
