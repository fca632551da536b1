/*
 * Models search results as a sealed hierarchy of five item kinds, each decoded by a
 * Moshi-generated adapter from the same uid, proxyThumbnail, title and freeToWatch JSON keys.
 * Callers read the shared fields through SearchItem and use a when over the subtypes to reach
 * kind-specific data, which only LiveEvent carries.
 */
package co.cytero.core.data.entity.search

import co.cytero.core.api.model.Thumbnail

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed class SearchItem {
    abstract val uid: String
    /**
     * Read from the proxyThumbnail key; null when the response omits it or sends null.
     */
    abstract val thumbnail: Thumbnail.Scalable?
    abstract val title: String
    /**
     * Nullable, so a missing key yields null rather than false, and callers must decide how to
     * treat that third state.
     */
    abstract val freeToWatch: Boolean?

    @JsonClass(generateAdapter = true)
    data class Video(
        @Json(name = "uid") override val uid: String,
        @Json(name = "proxyThumbnail") override val thumbnail: Thumbnail.Scalable?,
        @Json(name = "title") override val title: String,
        @Json(name = "freeToWatch") override val freeToWatch: Boolean?,
    ) : SearchItem()

    @JsonClass(generateAdapter = true)
    data class Episode(
        @Json(name = "uid") override val uid: String,
        @Json(name = "proxyThumbnail") override val thumbnail: Thumbnail.Scalable?,
        @Json(name = "title") override val title: String,
        @Json(name = "freeToWatch") override val freeToWatch: Boolean?,
    ) : SearchItem()

    @JsonClass(generateAdapter = true)
    data class Series(
        @Json(name = "uid") override val uid: String,
        @Json(name = "proxyThumbnail") override val thumbnail: Thumbnail.Scalable?,
        @Json(name = "title") override val title: String,
        @Json(name = "freeToWatch") override val freeToWatch: Boolean?,
    ) : SearchItem()

    @JsonClass(generateAdapter = true)
    data class Movie(
        @Json(name = "uid") override val uid: String,
        @Json(name = "proxyThumbnail") override val thumbnail: Thumbnail.Scalable?,
        @Json(name = "title") override val title: String,
        @Json(name = "freeToWatch") override val freeToWatch: Boolean?,
    ) : SearchItem()

    /**
     * Unlike the other fields, the timestamp and ended flag are non-null without defaults, so the
     * generated adapter fails decoding when either key is missing or null.
     */
    @JsonClass(generateAdapter = true)
    data class LiveEvent(
        @Json(name = "uid") override val uid: String,
        @Json(name = "proxyThumbnail") override val thumbnail: Thumbnail.Scalable?,
        @Json(name = "title") override val title: String,
        @Json(name = "publishedDateTimestamp") val stateDateMillis: Long,
        @Json(name = "ended") val isEnded: Boolean,
        @Json(name = "freeToWatch") override val freeToWatch: Boolean?,
    ) : SearchItem()
}
