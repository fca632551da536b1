package co.cytero.videoapp.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import co.cytero.videoapp.CyteroApplication

/**
 * Small screen helpers of the phone app.
 */
object Utils {

    /**
     * A short toast over whatever screen is showing, from the application context.
     */
    fun showStyledToast(message: String) {
        Toast.makeText(CyteroApplication.getInstance(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Hides the soft keyboard that the view's window shows.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
