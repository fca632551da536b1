/*
 * Shows a screen telling the user a password reset is required. It displays the message passed to
 * newInstance, the app logo and a close button that acts as Back. Dependencies are injected in
 * onAttach and views are bound in onCreateView. The views are filled in onViewCreated, and every
 * onResume reports the screen to ScreenAnalytics.
 */
package co.cytero.videoapp.ui.fragment

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import javax.inject.Inject

class RequiredResetPasswordFragment : Fragment() {
    companion object {
        private const val MESSAGE_KEY = "message_key"

        @JvmStatic
        fun newInstance(message: String): RequiredResetPasswordFragment {
            return RequiredResetPasswordFragment().apply {
                arguments = Bundle().apply {
                    putString(MESSAGE_KEY, message)
                }
            }
        }


    }

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    /**
     * Read from the arguments on each access. Missing arguments or a missing key give an empty
     * string, so the body is then blank rather than failing.
     */
    private val message
            get() = arguments?.getString(MESSAGE_KEY) ?: ""

    private lateinit var body: TextView
    private lateinit var closeIcon: View
    private lateinit var icon: ImageView

    override fun onAttach(context: Context) {
        // Injecting before super.onAttach means screenAnalytics is set long before onResume uses
        // it.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_required_reset_password, container, false)
        body = view.find(R.id.body)
        closeIcon = view.find(R.id.closeIcon)
        icon = view.find(R.id.icon)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        body.text = message

        setLogo()

        // Closing is delegated to the hosting activity's back handling. If the view's context is
        // not an Activity, the safe cast yields null and the click does nothing.
        closeIcon.setOnClickListener {
            val activity = view.context as? Activity
            activity?.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        screenAnalytics.trackScreen(Screen.ResetPasswordRequired)
    }

    private fun setLogo() {
        val options = BitmapFactory.Options()
        // A sample size of 2 decodes the logo at half its width and height, so a 1024x1024 image
        // becomes 512x512, about a quarter of the pixels.
        options.inSampleSize = 2

        val bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.splash_app_logo,
                options)

        icon.setImageBitmap(bitmap)
    }

}
