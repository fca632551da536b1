package co.cytero.videoapp.util

import android.view.View
import android.widget.Toast
import co.cytero.extenstions.hideKeyboard
import co.cytero.videoapp.CyteroApplication

/**
 * Helpers of the phone's profile and settings screens.
 */
object Utils {

    /** Closes the soft keyboard that [view] opened. */
    @JvmStatic
    fun hideKeyboard(view: View) = view.hideKeyboard()

    /** A short notice with [text], shown over whatever screen is up. */
    @JvmStatic
    fun showStyledToast(text: String) =
        Toast.makeText(CyteroApplication.getInstance(), text, Toast.LENGTH_SHORT).show()
}
