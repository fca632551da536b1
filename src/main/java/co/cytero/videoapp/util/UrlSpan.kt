package co.cytero.videoapp.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import co.cytero.core.util.DPLog

/**
 * A link in styled text that opens [url] in the browser when tapped. Open so a screen can put a
 * step (such as the parental gate) before calling super.onClick. A blank url (not known yet) does
 * nothing.
 */
open class UrlSpan(private val url: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (url.isBlank()) {
            return
        }
        try {
            widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            DPLog.e(e, "No activity to open %s", url)
        }
    }
}
