/*
 * Shows one moment entry of a video's moment list and turns its clicks into selection and sharing.
 * View.Impl wraps an Android row view and exposes its clicks as Rx streams. ViewModel.Impl.bind
 * writes the moment's timestamp, text and share visibility into that view. It then subscribes to
 * the row click, the share click and the shared selection stream. Each subscription is registered
 * on the view model with += and released together by unbind through clear().
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import android.app.Activity
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.moments.MomentShareUrlProvider
import co.cytero.core.data.moments.MomentViewData
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.PlayerUtils
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object Moment {
    interface View {
        val clicked: Observable<Unit>
        val shareClicked: Observable<Unit>
        fun setSelected(selected: Boolean)
        fun setTimestamp(time: Long)
        fun setText(text: String)
        fun setShareVisibility(isVisible: Boolean)
        fun share(url: String)
        fun destroy()

        /**
         * Child views are looked up once when the object is built, so the wrapped view must
         * contain the timestamp, text and share ids.
         */
        class Impl(private val view: android.view.View): View {
            private val timestamp = view.find<TextView>(R.id.timestamp)
            private val text = view.find<TextView>(R.id.text)
            private val share = view.find<ImageButton>(R.id.share)

            override val clicked: Observable<Unit> = view.clicks()
            override val shareClicked: Observable<Unit> = share.clicks()

            override fun setSelected(selected: Boolean) {
                view.isSelected = selected
            }

            override fun setTimestamp(time: Long) {
                // The helper returns a display form of the time plus a separate wording that
                // screen readers announce through contentDescription.
                val timeWithAccessibility = PlayerUtils.getStringForTimeWithAccessibility(
                    view.resources, time
                )
                this.timestamp.text = timeWithAccessibility.time
                this.timestamp.contentDescription = timeWithAccessibility.accessibility
            }

            override fun setText(text: String) {
                this.text.text = text
            }

            override fun setShareVisibility(isVisible: Boolean) {
                // GONE rather than INVISIBLE, so a hidden share button takes no space in the row
                // layout.
                share.visibility = if (isVisible) android.view.View.VISIBLE else android.view.View.GONE
            }

            override fun share(url: String) {
                // A plain-text send intent carrying only the URL, offered through a system chooser
                // with no title.
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                    Intent.EXTRA_TEXT, url
                )
                // The context is cast to Activity, and runCatching swallows the failure if that
                // cast fails or no app can take the intent.
                runCatching { (view.context as Activity).startActivity(Intent.createChooser(intent, null)) }
            }

            override fun destroy() {
                // Teardown only clears the selected highlight, so a reused row view does not keep
                // a stale selection.
                setSelected(false)
            }
        }
    }

    interface ViewModel: Disposable {
        fun bind(view: View, onItemSelected: (moment: MomentViewData) -> Unit)
        fun unbind()

        class Impl(
            private val schedulers: SchedulersSet,
            private val shareUrlProvider: MomentShareUrlProvider,
            private val adsController: AdsController,
            private val permissionsProvider: PermissionsProvider,
            private val moment: MomentViewData,
            private val entity: PlayingVideoEntity,
            private val selected: Observable<MomentViewData>,
        ): BaseViewModel(), ViewModel {
            override fun bind(view: View, onItemSelected: (moment: MomentViewData) -> Unit) {
                view.setTimestamp(moment.timestamp)
                view.setText(moment.text)

                // The share button appears only when the permissions provider enables content
                // sharing.
                view.setShareVisibility(permissionsProvider.isContentSharingEnabled)

                // Registered alongside the subscriptions, so clearing them on unbind also resets
                // the view through destroy.
                this += Observables.doOnDispose { view.destroy() }

                // Each row click is paired with the latest ad state and dropped while an ad is
                // Playing; the selection callback then runs on the main scheduler.
                this += view.clicked
                    .mapToLatestFrom(adsController.state)
                    .filterTrue { it != AdsController.AdState.Playing }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { onItemSelected(moment) }

                // Uses the same ad gate as row clicks, then builds the URL from the playing entity
                // and this moment's timestamp before switching to the main scheduler.
                this += view.shareClicked
                    .mapToLatestFrom(adsController.state)
                    .filterTrue { it != AdsController.AdState.Playing }
                    .map { shareUrlProvider.provideShareUrl(entity, moment.timestamp) }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(view::share)

                // selected emits whichever moment is currently chosen; equality with this row's
                // moment gives true or false, and repeated equal results are skipped.
                this += selected
                    .map { it == moment }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(view::setSelected)
            }

            // Disposes every subscription added in bind, including the hook that calls
            // view.destroy.
            override fun unbind() = clear()
        }
    }
}
