/*
 * Shows a dialog with hour, minute and second pickers for choosing a playback position, and
 * reports the choice in milliseconds. View.Impl builds and shows the dialog as soon as it is
 * constructed, and turns picker changes and button clicks into observables. ViewModel.Impl
 * subscribes to these streams and starts the pickers at the current position. It caps them at the
 * video's duration and resets the lower units when the selection reaches that cap. Every
 * subscription is added to the view model, and disposing the view model dismisses the dialog; a
 * dismissal, an ads state of Playing, a submit or a cancel each trigger that disposal.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.dismissed
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.subjects.PublishSubject

import tv.powr.videoplayer.VideoPlayer

object MomentsDurationPicker {

    /**
     * Exposes the dialog as click and value streams plus setters, so the view model only reads and
     * writes whole hour, minute and second values.
     */
    interface View {

        val dismissed: Observable<Unit>

        val submitClicked: Observable<Unit>

        val cancelClicked: Observable<Unit>
        /**
         * Each emits a new value only when the user turns that picker; values set through the
         * setCurrent methods are not reported, since NumberPicker.setValue does not call its
         * change listener.
         */
        val hourChanged: Observable<Int>
        val minuteChanged: Observable<Int>
        val secondChanged: Observable<Int>

        fun getHours(): Int
        fun getMinutes(): Int
        fun getSeconds(): Int

        fun setHoursVisibility(visible: Boolean)
        fun setHoursMax(hours: Int)
        fun setMinutesMax(minutes: Int)
        fun setSecondsMax(seconds: Int)
        fun setCurrentHour(hour: Int)
        fun setCurrentMinute(minute: Int)
        fun setCurrentSecond(second: Int)

        fun dismiss()
        fun destroy()

        /**
         * Pads single digits with a zero, so 5 is shown as 05; it is applied to minutes and
         * seconds only, and hours keep plain numbers.
         */
        private class TwoDigitFormatter : NumberPicker.Formatter {
            override fun format(value: Int) = String.format("%02d", value)
        }

        /**
         * Creates and shows the dialog during construction, so an instance must be built on the
         * main thread.
         */
        class Impl(activity: Activity) : View {

            /**
             * Hot subjects fed by the dialog buttons; a click is lost if nothing is subscribed at
             * that moment.
             */
            override val submitClicked: PublishSubject<Unit> = PublishSubject.create<Unit>()
            override val cancelClicked: PublishSubject<Unit> = PublishSubject.create<Unit>()

            private val formatter = TwoDigitFormatter()

            private val dialog = AlertDialog.Builder(activity, R.style.AppTheme_AdjustableDialog)
                .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_duration_picker, null))
                .setPositiveButton(R.string.btn_submit) { _, _ -> submitClicked.onNext(Unit) }
                .setNegativeButton(R.string.btn_close) { _, _ -> cancelClicked.onNext(Unit) }
                .create()
                .apply {
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    show()
                }

            override val dismissed = dialog.dismissed()

            /**
             * The create block runs only on subscription, which happens after the picker fields
             * below are initialised, so it can refer to them here.
             */
            override val hourChanged: Observable<Int> = Observable.create<Int> { emitter ->
                val listener = NumberPicker.OnValueChangeListener { _, _, newVal ->
                    emitter.onNext(newVal)
                }
                // A NumberPicker holds a single change listener, so share() lets every subscriber
                // use this one listener instead of replacing each other's; the listener is removed
                // when the last subscriber leaves.
                hours.setOnValueChangedListener(listener)
                emitter.setCancellable { hours.setOnValueChangedListener(null) }
            }
                .share()
            override val minuteChanged: Observable<Int> = Observable.create<Int> { emitter ->
                val listener = NumberPicker.OnValueChangeListener { _, _, newVal ->
                    emitter.onNext(newVal)
                }
                minutes.setOnValueChangedListener(listener)
                emitter.setCancellable { minutes.setOnValueChangedListener(null) }
            }
                .share()
            override val secondChanged: Observable<Int> = Observable.create<Int> { emitter ->
                val listener = NumberPicker.OnValueChangeListener { _, _, newVal ->
                    emitter.onNext(newVal)
                }
                seconds.setOnValueChangedListener(listener)
                emitter.setCancellable { seconds.setOnValueChangedListener(null) }
            }
                .share()

            /**
             * Looked up in the dialog's inflated view, which already exists because show() was
             * called above.
             */
            private val hours = dialog.find<NumberPicker>(R.id.hours)
            private val hoursTitle = dialog.find<TextView>(R.id.titleHours)
            private val minutes = dialog.find<NumberPicker>(R.id.minutes)
            private val seconds = dialog.find<NumberPicker>(R.id.seconds)

            init {
                minutes.setFormatter(formatter)
                seconds.setFormatter(formatter)
                fixNumberPickerValueVisibility(minutes)
                fixNumberPickerValueVisibility(seconds)
            }

            // Drops the input filters of the picker's text field so formatted values are shown
            private fun fixNumberPickerValueVisibility(picker: android.widget.NumberPicker) {
                (picker.getChildAt(0) as EditText).filters = arrayOf<InputFilter>()
            }

            override fun setHoursVisibility(visible: Boolean) {
                hours.setVisible(visible)
                hoursTitle.setVisible(visible)
            }

            /**
             * The minimum stays 0; NumberPicker keeps its current value within the new range, so
             * lowering the maximum can move the shown value.
             */
            override fun setHoursMax(hours: Int) {
                this.hours.apply {
                    minValue = 0
                    maxValue = hours
                }
            }

            override fun setMinutesMax(minutes: Int) {
                this.minutes.apply {
                    minValue = 0
                    maxValue = minutes
                    setFormatter(this@Impl.formatter)
                }
            }

            override fun setSecondsMax(seconds: Int) {
                this.seconds.apply {
                    minValue = 0
                    maxValue = seconds
                }
            }

            /**
             * Reads the picker value at the moment of the call; the submit handler builds its
             * result from these reads.
             */
            override fun getHours(): Int = hours.value

            override fun getMinutes(): Int = minutes.value

            override fun getSeconds(): Int = seconds.value

            override fun setCurrentHour(hour: Int) {
                hours.value = hour
            }

            override fun setCurrentMinute(minute: Int) {
                minutes.value = minute
            }

            override fun setCurrentSecond(second: Int) {
                seconds.value = second
            }

            override fun dismiss() {
                dialog.dismiss()
            }

            override fun destroy() {
                Handler(Looper.getMainLooper()).sendEmptyMessageDelayed(0, 1000)
            }

        }
    }

    interface ViewModel : Disposable, AddDisposable {

        val timestamp: Observable<Long>

        /**
         * positiveClicked receives the chosen position in milliseconds, and cancelClicked runs
         * when the close button is pressed; disposal follows each callback.
         */
        class Impl(
            private val view: MomentsDurationPicker.View,
            private val progress: VideoPlayer.Progress,
            adsController: AdsController,
            schedulers: SchedulersSet,
            positiveClicked: (Long) -> Unit,
            cancelClicked: () -> Unit
        ) : BaseViewModel(),
            MomentsDurationPicker.ViewModel {

            override val timestamp = PublishSubject.create<Long>()

            init {
                // Runs when the view model is disposed, so every path that calls dispose() also
                // closes the dialog.
                this += Observables.doOnDispose {
                    view.dismiss()
                    view.destroy()
                }

                // Disposes everything when the dialog is dismissed by any means, or when the ads
                // state becomes Playing.
                this += Observable.merge(view.dismissed, adsController.state.filterTrue { it == AdsController.AdState.Playing })
                    .subscribeNoErrors { dispose() }

                // The starting selection is the current position truncated to whole seconds; the
                // limits come from the duration rounded to the nearest second.
                val (currentHours, currentMinutes, currentSeconds) = getCurrentProgress()
                val (totalHours, totalMinutes, totalSeconds) = splitDurationByUnits()
                // The hour picker is hidden when the rounded duration is under one hour; for
                // example, 3_599_400 ms rounds to 3599 s, which gives 0 hours.
                view.setHoursVisibility(totalHours > 0)

                // startWith seeds each stream with the current position, so combineLatest emits a
                // full triple at once, before any picker is touched.
                val hourChanged = view.hourChanged.startWith(currentHours)
                val minuteChanged = view.minuteChanged.startWith(currentMinutes)
                val secondChanged = view.secondChanged.startWith(currentSeconds)

                // replay(1) keeps the latest triple for the second subscriber below. The first
                // subscription already consumed the synchronous startWith values, so without
                // replay, takeFirst would wait for a user change.
                val durationChanged = Observable.combineLatest(
                    hourChanged,
                    minuteChanged,
                    secondChanged,
                    Function3 { h: Int, m: Int, s: Int -> Triple(h, m, s) }
                )
                    .replay(1)
                    .refCount()

                // Minutes and seconds are limited only when the selection reaches the duration
                this += durationChanged
                    .map { (hour, minute) ->
                        val maxMinutes = if (hour != totalHours) 59 else totalMinutes
                        // Worked example with duration totals of (1, 40, 0): hour 0 gives limits
                        // (1, 59, 59); hour 1 with minute 12 gives (1, 40, 59); hour 1 with minute
                        // 40 gives (1, 40, 0).
                        val max = when {
                            hour != totalHours -> 59
                            minute != totalMinutes -> 59
                            else -> totalSeconds
                        }
                        // The hour limit is always the total number of hours, whatever is
                        // selected.
                        Triple(totalHours, maxMinutes, max)
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { (hours, minutes, seconds) ->
                        view.setHoursMax(hours)
                        view.setMinutesMax(minutes)
                        view.setSecondsMax(seconds)
                    }

                // Applies the starting position once. This subscription is made after the limit
                // subscription so that the ranges are in place first; NumberPicker keeps a value
                // within its min and max, and both default to 0.
                this += durationChanged
                    .takeFirst()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { (h, m, s) ->
                        view.setCurrentHour(h)
                        view.setCurrentMinute(m)
                        view.setCurrentSecond(s)
                    }

                // When the hour reaches the total, minutes and seconds go back to 0 so the
                // selection cannot pass the duration. For example, with totals of (1, 40, 0),
                // moving from 0:55:30 to hour 1 gives 1:00:00.
                this += view
                    .hourChanged
                    .filterTrue { it == totalHours }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        view.setCurrentMinute(0)
                        view.setCurrentSecond(0)
                    }

                // Until the hour picker changes, the hour is taken as the current position's hour.
                this += view.minuteChanged.withLatestFrom(
                    view.hourChanged.startWith(currentHours),
                    BiFunction { t1: Int, t2: Int -> t1 to t2 }
                )
                    .filterTrue { (minute, hour) -> hour == totalHours && minute == totalMinutes }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // Reached only at the last hour and last minute, where the seconds limit
                        // becomes totalSeconds; for example, 1:40 with totals of (1, 40, 0).
                        view.setCurrentSecond(0)
                    }

                this += view
                    .submitClicked
                    .map {
                        // Converts the picker values to milliseconds; for example, 1:02:05 gives
                        // 3_600_000 + 120_000 + 5_000 = 3_725_000.
                        val hours = view.getHours() * 3600_000L
                        val minutes = view.getMinutes() * 60_000L
                        val seconds = view.getSeconds() * 1000L
                        hours + minutes + seconds
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // The callback runs before dispose(), which then dismisses the dialog
                        // through the doOnDispose block.
                        positiveClicked(it)
                        dispose()
                    }

                this += view.cancelClicked
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        cancelClicked()
                        dispose()
                    }
            }

            // Splits the first component of the progress, the current position, into hours,
            // minutes and seconds, dropping leftover milliseconds. The value named milliseconds
            // holds whole seconds; for example, 3_725_400 ms gives 3725 s, which is (1, 2, 5).
            private fun getCurrentProgress(): Triple<Int, Int, Int> {
                val (currentProgress, _) = progress
                val milliseconds = currentProgress / 1000
                val seconds = milliseconds % 60
                val minutes = (milliseconds / 60) % 60
                val hours = milliseconds / 3600
                return Triple(hours.toInt(), minutes.toInt(), seconds.toInt())
            }

            // Rounds the second component, the duration, to the nearest second before splitting.
            // For example, 7_384_499 ms becomes 7384 s, which is (2, 3, 4), while 7_384_500 ms
            // becomes 7385 s.
            private fun splitDurationByUnits(): Triple<Int, Int, Int> {
                val (_, duration) = progress
                val seconds = ((duration + 500L) / 1000L).toInt()
                val minutes = (seconds / 60) % 60
                val hours = seconds / 3600
                val remainSeconds = seconds % 60
                return Triple(hours, minutes, remainSeconds)
            }
        }
    }
}
