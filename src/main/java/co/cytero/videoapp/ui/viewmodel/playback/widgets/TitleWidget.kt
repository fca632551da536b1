/*
 * Shows a video's title in a text view for as long as its view model lives. The view is made
 * visible when it is built, the title is set when the view model is built, and the view is hidden
 * again when the view model is disposed.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

object TitleWidget {
    interface View {
        fun setTitle(text: String)
        fun destroy()

        /**
         * Looks up video_title in the parent and shows it at once, before any title is set.
         */
        class Impl(parent: ViewGroup): View {
            private val view: TextView = parent.find(R.id.video_title)

            init {
                view.show()
            }

            override fun setTitle(text: String) {
                view.text = text
            }

            override fun destroy() {
                view.hide()
            }
        }
    }

    interface ViewModel: Disposable {
        class Impl(video: VideoInfoEntity, private val view: View): BaseViewModel(), ViewModel {
            init {
                view.setTitle(video.title)
            }

            /**
             * Base disposal runs first, then the title view is hidden.
             */
            override fun dispose() {
                super.dispose()
                view.destroy()
            }
        }
    }
}
