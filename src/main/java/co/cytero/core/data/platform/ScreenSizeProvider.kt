/*
 * Reports the screen size in portrait terms, swapping the dimensions so that the result does not
 * depend on the current rotation.
 */
package co.cytero.core.data.platform

import android.content.Context
import co.cytero.extenstions.getScreenSize

interface ScreenSizeProvider {

    fun provideSize(): Size

    class Impl(private val context: Context) : ScreenSizeProvider {

        // width is always the shorter side, height the longer one
        override fun provideSize(): Size {
            val screenSize = context.getScreenSize()
            // For example, a 1920 by 1080 reading becomes Size(1080, 1920), and equal sides are
            // returned unchanged.
            return if (screenSize.height <= screenSize.width) {
                Size(screenSize.height, screenSize.width)
            } else {
                Size(screenSize.width, screenSize.height)
            }
        }
    }

    data class Size(val width: Int, val height: Int)

}
