/*
 * Shows the description panel for the channel selected in the programme guide, and moves on to the
 * next programme's details as each one starts. The view model watches the selected channel. For
 * each new channel id it drops the old channel's timers and builds one delayed emission per
 * programme that has not yet ended. It merges these emissions, so the panel updates at each start
 * time, and switches to the main scheduler before pushing data into the View. The View binds the
 * panel widgets, fades them in when it is built, fits the description's line count to its height,
 * and fades out and clears them in destroy, which the view model registers through
 * Observables.doOnDispose.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.ImageView
import android.widget.TextView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.loadImage
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgProgram
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.max

object EpgDescription {
    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            view: View,
            private val schedulers: SchedulersSet,
            timeProvider: TimeProvider,
            selectedChannel: Observable<EpgViewData.Channel>
        ) : BaseViewModel(), ViewModel {
            init {
                this += Observables.doOnDispose { view.destroy() }
                // Keying on the id means that a re-emission of the same channel with changed
                // programme data does not restart the timers. switchMap disposes the previous
                // channel's pending timers, so a late timer cannot overwrite the newly selected
                // channel.
                this += selectedChannel
                    .distinctUntilChanged { channel: EpgViewData.Channel -> channel.id }
                    .switchMap { channel ->
                        val currentTime = timeProvider.getTimestamp()
                        // Only programmes that have already ended are dropped, so the one in
                        // progress is kept and fires at once. For example, with now=1000, a
                        // programme from 500 to 2000 gets delay max(0, -500)=0, and one starting
                        // at 2000 gets a delay of 1000 ms.
                        channel.programs
                            .filter { currentTime < it.end }
                            .let { programs ->
                                programs.map { program ->
                                    createTimer(program, channel.logo, currentTime)
                                }
                            }
                            .ifEmpty { listOf(Observable.just(DescriptionViewData.EMPTY)) }
                            .let {
                                // merge subscribes to every single-shot timer at once, so each
                                // fires at its own delay from the selection time and descriptions
                                // come in start order.
                                Observable.merge(it)
                            }
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { data ->
                        view.showLogo(data.logo)
                        view.showTitle(data.title)
                        view.showCategory(data.category)
                        // A programme without a category hides the category view instead of
                        // showing an empty line.
                        view.setCategoryVisibility(data.category.isNotEmpty())
                        view.showDuration(data.duration)
                        view.showDescription(data.description)
                    }
            }

            /**
             * Emits once after the delay on the computation scheduler. The delay is counted from
             * the timestamp taken at selection, not from when the timer is subscribed.
             */
            private fun createTimer(
                program: EpgProgram,
                logo: String,
                currentTime: Long
            ) = Observable.timer(
                max(0L, program.start - currentTime),
                TimeUnit.MILLISECONDS,
                schedulers.computation
            )
                .map {
                    // Only the Program subtype carries title, category and description. Any other
                    // EpgProgram keeps the channel logo and its duration, and the other fields are
                    // blanked.
                    when (program) {
                        is EpgProgram.Program -> {
                            DescriptionViewData(
                                logo,
                                program.title,
                                program.category,
                                program.duration,
                                program.description
                            )
                        }
                        else -> {
                            DescriptionViewData.EMPTY.copy(
                                logo = logo,
                                duration = program.duration
                            )
                        }
                    }
                }

            /**
             * Holds one snapshot of what the panel shows. Its fields are applied to the View one
             * by one in the subscriber.
             */
            private data class DescriptionViewData(
                val logo: String,
                val title: String,
                val category: String,
                val duration: String,
                val description: String
            ) {
                companion object {
                    /**
                     * All fields are blank, so when no programme remains the logo is cleared and
                     * the category view is hidden.
                     */
                    val EMPTY =
                        DescriptionViewData("", "", "", "", "")
                }
            }
        }
    }

    interface View {
        fun showLogo(url: String)
        fun showTitle(title: String)
        fun showCategory(category: String)
        fun showDuration(duration: String)
        fun showDescription(description: String)
        fun setCategoryVisibility(isVisible: Boolean)
        fun destroy()

        class Impl(view: android.view.View) : View {
            private val background = view.find<android.view.View>(R.id.description_background)
            private val logo = view.find<ImageView>(R.id.logo)
            private val title = view.find<TextView>(R.id.title)
            private val category = view.find<TextView>(R.id.category)
            private val duration = view.find<TextView>(R.id.duration)
            private val description = view.find<TextView>(R.id.description)

            // Fits the number of description lines to the new height
            private val descriptionLayoutListener =
                android.view.View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    if (bottom - top != oldBottom - oldTop) {
                        // Fits as many whole lines as the new height allows, with at least one.
                        // For example, height 300 and lineHeight 40 give 7 lines, and a view
                        // shorter than one line still gets 1. The current text is then reassigned
                        // so it is laid out again under the new limit.
                        description.maxLines = max(v.height / description.lineHeight, 1)
                        description.text = description.text
                    }
                }

            init {
                // The order matters: setVisibility(true) also fades the category in, and the next
                // call hides it until a non-empty category arrives.
                setVisibility(isVisible = true)
                setCategoryVisibility(false)

                // Removed again in cleanUpViews, so the listener lives only as long as this panel.
                description.addOnLayoutChangeListener(descriptionLayoutListener)
            }

            override fun showLogo(url: String) {
                logo.loadImage(url)
            }

            override fun showTitle(title: String) {
                this.title.text = title
            }

            override fun showCategory(category: String) {
                this.category.text = category
            }

            override fun showDuration(duration: String) {
                this.duration.text = duration
            }

            override fun showDescription(description: String) {
                this.description.text = description
            }

            override fun setCategoryVisibility(isVisible: Boolean) {
                category.setVisible(isVisible)
            }

            override fun destroy() {
                // Fades every widget out first, then drops the loaded logo, clears the texts and
                // detaches the layout listener.
                setVisibility(false)
                cleanUpViews()
            }

            private fun setVisibility(isVisible: Boolean) {
                logo.setVisibilityWithFade(isVisible)
                title.setVisibilityWithFade(isVisible)
                duration.setVisibilityWithFade(isVisible)
                description.setVisibilityWithFade(isVisible)
                background.setVisibilityWithFade(isVisible)
                category.setVisibilityWithFade(isVisible)
            }

            private fun cleanUpViews() {
                // Cancels any pending Glide load into the logo and clears the image it set.
                Glide.with(logo).clear(logo)
                title.text = ""
                duration.text = ""
                description.text = ""
                description.removeOnLayoutChangeListener(descriptionLayoutListener)
            }
        }
    }
}
