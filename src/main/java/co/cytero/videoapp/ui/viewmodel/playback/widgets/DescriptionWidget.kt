/*
 * Shows a video's description as a text view in the playback widgets container. The view model
 * sets the text once at creation and tears the view down when disposed. The view shows the parent
 * while attached and hides it on destroy.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.inflate
import co.cytero.extenstions.show
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

object DescriptionWidget {

    interface View {

        fun setDescription(text: String)
        fun destroy()

        class Impl(private val parent: ViewGroup) : DescriptionWidget.View {

            private val widgetsContainer: ViewGroup = parent.find(R.id.widgets_container)
            private val view: TextView =
                    widgetsContainer.inflate(R.layout.view_playback_widget_description) as TextView

            // Attaching happens at construction, so each Impl adds one text view, and destroy
            // removes that same instance.
            init {
                parent.show()
                widgetsContainer.addView(view)
            }

            override fun setDescription(text: String) {
                view.text = text
            }

            override fun destroy() {
                // Hides the whole parent, so anything else placed inside it is hidden as well.
                parent.hide()
                widgetsContainer.removeView(view)
            }
        }
    }

    interface ViewModel : Disposable {

        class Impl(video: VideoInfoEntity,
                   private val view: View) : BaseViewModel(), DescriptionWidget.ViewModel {

            init {
                // Text is set only here, so later changes to the entity are not shown. A null
                // description is shown as an empty string.
                view.setDescription(video.description ?: "")
            }

            /**
             * Base disposal runs first, then the widget view is removed.
             */
            override fun dispose() {
                super<BaseViewModel>.dispose()
                view.destroy()
            }
        }
    }
}
