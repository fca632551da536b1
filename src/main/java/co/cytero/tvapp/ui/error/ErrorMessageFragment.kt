/*
 * Shows one error message in the tv_error layout: newInstance stores an Int resource id under
 * MESSAGE, and onViewCreated reads it back into the error_message text view.
 */
package co.cytero.tvapp.ui.error

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import co.cytero.tvapp.ui.brand.BaseBrandFragment
import co.cytero.videoapp.R

class ErrorMessageFragment : BaseBrandFragment(R.layout.tv_error) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is set when the fragment has no arguments bundle; a bundle without MESSAGE gives
        // 0 from getInt, which setText treats as a resource id.
        arguments?.let { bundle ->
            bundle.getInt(MESSAGE).let { message ->
                view.findViewById<TextView>(R.id.error_message).apply {
                    setText(message)
                }
            }
        }
    }

    companion object {

        private const val MESSAGE: String = "MESSAGE_KEY"

        fun newInstance(message: Int): ErrorMessageFragment {
            return ErrorMessageFragment().apply {
                arguments = bundleOf(MESSAGE to message)
            }
        }
    }
}
