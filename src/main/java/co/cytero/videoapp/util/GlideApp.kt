package co.cytero.videoapp.util

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide's entry point for this app's views (Glide's annotation processor, which would generate
 * it, is not part of the build): the request manager of the view's host.
 */
object GlideApp {

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}
