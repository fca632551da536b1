package tv.powr.banner.api

import android.content.Context
import android.view.View

/**
 * One banner ad view: add [view] to the layout, then [load]; [destroy] when the screen goes.
 */
interface BannerViewController {

    val view: View

    fun load()

    fun destroy()

    interface Factory {
        fun create(context: Context, params: BannerParams): BannerViewController
    }
}
