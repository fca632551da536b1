/*
 * Error-state view that finds the retry button under root and exposes that button's clicks as a
 * Unit stream for the view model.
 */
package co.cytero.videoapp.ui.viewmodel.mute.error

import android.view.ViewGroup
import android.widget.Button
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable

class MutedListErrorView(root: ViewGroup) : MutedListError.View {

    private val retry: Button = root.find(R.id.retry)

    override val onRetryClicked: Observable<Unit> = retry.clicks()
}
