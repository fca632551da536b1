/*
 * Wraps a Material alert dialog behind a small View interface and drives it from a view model that
 * sets the dialog up and shows it as soon as it is built. A Factory builds both, either from a
 * plain Context or from a fragment's activity. Cancelling the dialog emits on onCancelled. The
 * view model subscribes to that stream and disposes itself in response. Disposing also dismisses
 * the dialog, so either route closes it.
 */
package co.cytero.core.ui.viewmodel

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.runOnMainThread
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object Dialog {
    /**
     * The action defaults to DO_NOTHING, so a Button can be built from a title alone.
     */
    data class Button(val title: String, val action: () -> Unit = DO_NOTHING)

    interface View {
        fun setTitle(title: String?)
        fun setMessage(message: String?)
        fun setPositiveButton(title: String, action: () -> Unit)
        fun setNegativeButton(title: String, action: () -> Unit)
        fun dismiss()
        fun show()
        val onCancelled: Observable<Unit>

        class Impl(context: Context) : View {
            // One dialog instance is created per View.Impl, and every setter below changes that
            // same instance.
            private val dialog = MaterialAlertDialogBuilder(context).create()

            // Each subscription replaces the dialog's single cancel listener, so only the most
            // recent subscriber gets cancellations. Disposing it clears the listener.
            override val onCancelled: Observable<Unit> = Observable.create { emitter ->
                dialog.setOnCancelListener { emitter.onNext(Unit) }
                emitter.setCancellable { dialog.setOnCancelListener(null) }
            }

            override fun setTitle(title: String?) = dialog.setTitle(title)

            override fun setMessage(message: String?) = dialog.setMessage(message)

            override fun setPositiveButton(title: String, action: () -> Unit) {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, title) { _, _ -> action() }
            }

            override fun setNegativeButton(title: String, action: () -> Unit) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, title) { _, _ -> action() }
            }

            // Only dismiss and show go through runOnMainThread, so dispose may be called off the
            // main thread. The setters run on the caller's thread.
            override fun dismiss() = runOnMainThread { dialog.dismiss() }
            override fun show() = runOnMainThread { dialog.show() }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            private val view: View,
            title: String?,
            message: String?,
            positiveButton: Dialog.Button?,
            negativeButton: Dialog.Button?
        ) : BaseViewModel(), ViewModel {

            /**
             * Title, message and buttons are set before show so the dialog first appears with its
             * content. A null button skips its setter.
             */
            init {
                view.apply {
                    setTitle(title)
                    setMessage(message)

                    positiveButton?.let {
                        setPositiveButton(it.title, it.action)
                    }
                    negativeButton?.let {
                        setNegativeButton(it.title, it.action)
                    }
                }

                // The cancel subscription is added with += before show, so a cancel can't come
                // before anyone listens. It disposes this view model.
                this += view.onCancelled.subscribeNoErrors { dispose() }
                view.show()
            }

            /**
             * Base disposal runs first, then the dialog is dismissed on the main thread.
             */
            override fun dispose() {
                super.dispose()
                view.dismiss()
            }
        }
    }

    /**
     * Every parameter defaults to null, so callers pass only the parts they need.
     */
    interface Factory {
        fun createDialog(
            title: String? = null,
            message: String? = null,
            positiveButton: Dialog.Button? = null,
            negativeButton: Dialog.Button? = null
        ): ViewModel

        class Impl(private val context: Context) : Factory {
            override fun createDialog(
                title: String?,
                message: String?,
                positiveButton: Button?,
                negativeButton: Button?
            ): ViewModel.Impl = ViewModel.Impl(View.Impl(context), title, message, positiveButton, negativeButton)
        }

        class FragmentImpl(private val fragment: Fragment) : Factory {
            override fun createDialog(
                title: String?,
                message: String?,
                positiveButton: Button?,
                negativeButton: Button?
            ): ViewModel.Impl {
                // requireActivity throws if the fragment isn't attached, so this must be called
                // while it is.
                val context = fragment.requireActivity()
                return ViewModel.Impl(View.Impl(context), title, message, positiveButton, negativeButton)
            }
        }
    }
}
