/*
 * Shows context menu items in a bottom sheet dialog and connects them to a MenuController through
 * Rx streams. View.Impl creates and shows the dialog as soon as it is constructed. It exposes
 * dismissal, visibility, orientation and click streams, and it renders items and a progress bar.
 * ViewModel.Impl.bind sends the controller's items, progress and close streams to the view on the
 * main scheduler. It also passes clicks and dismissal signals back to the controller. Every
 * subscription is added to the view model, so disposing it stops them all.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.CompositeDelegateAdapter
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.dismissed
import co.cytero.extenstions.find
import co.cytero.extenstions.getScreenSize
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.skipFirst
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters.DividerDelegateAdapter
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters.TitledDelegateAdapter
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlin.math.roundToInt
import tv.powr.koptional.rxjava2.filterSome

object ContextMenu {

    interface View {

        fun dismiss()

        val dismissed: Observable<Unit>

        val visible: Observable<Boolean>

        val orientationChanged: Observable<Unit>

        val itemClicked: Observable<ContextItem>

        fun setProgressVisibility(progress: Boolean)

        fun showItems(items: List<ContextItem>)

        class Impl(
            holder: ActivityHolder

        ) : View {

            // Constructing Impl shows the sheet immediately. The recyclerView and progressBar
            // fields below are initialised after this field in declaration order, so they can look
            // up views in the layout set here.
            private val dialog: BottomSheetDialog = BottomSheetDialog(holder.activity, R.style.ThemeDialog_NoShapeAppearance).apply {
                setContentView(R.layout.context_menu)
                window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?.setBackgroundResource(R.drawable.bottomsheet_rounded)
                show()
                val screenSize = holder.activity.getScreenSize()
                // On tablets the sheet takes two thirds of the screen width
                if (holder.activity.resources.getBoolean(R.bool.is_tablet)) {
                    // For a screen 1000 pixels wide, 1000 * 2 / 3 = 666.67, which rounds to 667
                    // pixels. The height fills the window.
                    window?.setLayout((screenSize.width * 2f / 3).roundToInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

            private val recyclerView: RecyclerView = dialog.find(R.id.context_actions)
            private val progressBar: ProgressBar = dialog.find(R.id.progress_bar)

            override val dismissed = dialog.dismissed()
            override val visible = holder.visibility
            override val orientationChanged = holder.onConfigurationChange.events()

            // The adapter pushes clicks into this subject. A PublishSubject does not replay, so a
            // click made before bind subscribes is lost.
            override val itemClicked = PublishSubject.create<ContextItem>()

            // Titled items report their clicks and dividers only render. A fixed size tells the
            // RecyclerView that changes to the items do not change its own size.
            private val adapter: CompositeDelegateAdapter<ContextItem> = CompositeDelegateAdapter(
                TitledDelegateAdapter(itemClicked::onNext),
                DividerDelegateAdapter()
            ).also {
                recyclerView.adapter = it
                recyclerView.setHasFixedSize(true)
            }

            override fun showItems(items: List<ContextItem>) {
                adapter.setItems(items)
            }

            override fun setProgressVisibility(progress: Boolean) {
                progressBar.setVisible(progress)
            }

            override fun dismiss() = dialog.dismiss()
        }
    }

    interface ViewModel : Disposable, AddDisposable {

        fun bind(view: View)

        class Impl(
            private val controller: MenuController,
            private val schedulers: SchedulersSet

        ) : BaseViewModel(), ViewModel {

            override fun bind(view: View) {

                // Three signals report dismissal to the controller. The first is the dialog being
                // dismissed. The second is visibility, after it has been true once, because
                // skipWhile drops the leading false values, and then filtered by filterFalse. The
                // third is orientation changes with skipFirst applied.
                this += (
                    Observable.merge(
                        view.dismissed,
                        view.visible.skipWhile { !it }.filterFalse(),
                        view.orientationChanged.skipFirst()
                    ).subscribeNoErrors { controller.dismissed() }
                    )

                // filterSome lets only present item lists through, and rendering moves to the main
                // thread.
                this += (
                    controller.items.filterSome().observeOn(schedulers.main)
                        .subscribeNoErrors(view::showItems)
                    )

                // On close, the dialog is dismissed and this view model disposes itself. That ends
                // every subscription made in bind, including this one.
                this += (
                    controller.close.observeOn(schedulers.main)
                        .subscribeNoErrors {
                            view.dismiss()
                            dispose()
                        }
                    )

                // Clicks are forwarded with no scheduler switch, on the thread where the adapter
                // emits them.
                this += (
                    view.itemClicked.subscribeNoErrors(controller::onItemClicked)
                    )

                // Progress also switches to the main scheduler because it changes the
                // ProgressBar's visibility.
                this += (
                    controller.progress.observeOn(schedulers.main)
                        .subscribeNoErrors(view::setProgressVisibility)
                    )
            }
        }

    }
}
