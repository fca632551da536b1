/*
 * Models a video thumbnail as either a fixed URL or a URL template. Callers ask getUrl for a
 * width, and Moshi turns JSON strings into the template form and back.
 */
package co.cytero.core.api.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.io.Serializable

sealed class Thumbnail : Serializable {

    private companion object {

        @Deprecated("")
        const val PLACEHOLDER_WIDTH = "[WIDTH]"
        @Deprecated("")
        const val PLACEHOLDER_HEIGHT = "[HEIGHT]"
    }

    protected abstract val url: String

    val isEmpty by lazy { url.length == 0 }

    abstract fun getUrl(width: Int): String

    data class Fixed(override val url: String) : Thumbnail() {

        override fun getUrl(width: Int) = url
    }

    data class Scalable(override val url: String) : Thumbnail() {

        /**
         * Fills in the width placeholder and sets the height to 0. For example,
         * "a/[WIDTH]x[HEIGHT]" with width 320 gives "a/320x0".
         */
        override fun getUrl(width: Int) = url.replace(PLACEHOLDER_WIDTH, width.toString())
                .replace(PLACEHOLDER_HEIGHT, "0")

        companion object Adapter {

            @FromJson
            fun fromJson(value: String) = Scalable(value)

            @ToJson
            fun toJson(thumbnail: Scalable) = thumbnail.url
        }
    }
}
