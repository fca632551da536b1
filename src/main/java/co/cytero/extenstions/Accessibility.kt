package co.cytero.extenstions

import android.view.View
import androidx.core.view.ViewCompat

object Accessibility {

    /**
     * What accessibility services read as the state of the view (e.g. "added" for a toggle).
     */
    @JvmStatic
    fun stateDescription(view: View, description: CharSequence?) {
        ViewCompat.setStateDescription(view, description)
    }
}
