/*
 * Holds a movie or series record mapped by Gson, with credits, seasons, linked channels and the
 * attached video. Image URLs stay private and are exposed through poster and background, which
 * prefer the proxy URL as a scalable Thumbnail and fall back to the plain URL as a fixed one. The
 * no-arg constructor suits deserialization, while the full constructor builds instances in code
 * and turns null genre and credit arrays into empty ones. Extras and seasons may still be null,
 * which hasSeasons and hasExtras treat as empty.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MovieData : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("uid")
    lateinit var uid: String

    @SerializedName("background")
    private var innerBackgroundImage: String? = null

    @SerializedName("poster")
    private var innerPosterImage: String? = null

    @SerializedName("releaseYear")
    var releaseYear = 0

    @SerializedName("genres")
    var genres: Array<String>? = null

    @SerializedName("mpaa")
    var mpaa: String? = null

    @SerializedName("extras")
    var extras: Array<String>? = null

    @SerializedName("creators")
    var creators: Array<String>? = null

    @SerializedName("directors")
    var directors: Array<String>? = null

    @SerializedName("cast")
    var cast: Array<String>? = null

    @SerializedName("seasons")
    var seasons: Array<SeriesSeason>? = null

    @SerializedName("videoData")
    var video: VideoItem? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("proxyBackground")
    private var innerProxyBackgroundImage: String? = null

    @SerializedName("proxyPoster")
    private var innerProxyPosterImage: String? = null

    @SerializedName("channelIds")
    var channelIds: Array<String>? = null

    @SerializedName("channels")
    var channels: Array<String>? = null

    /**
     * Proxy poster wins when both exist: proxyPoster "a" with poster "b" yields Scalable("a"),
     * only "b" yields Fixed("b"), and neither yields null.
     */
    val poster: Thumbnail?
        get() = if (innerProxyPosterImage != null) {
            Thumbnail.Scalable(innerProxyPosterImage!!)
        } else if (innerPosterImage != null) {
            Thumbnail.Fixed(innerPosterImage!!)
        } else {
            null
        }

    /**
     * Same precedence as poster, applied to the background pair.
     */
    val background: Thumbnail?
        get() = if (innerProxyBackgroundImage != null) {
            Thumbnail.Scalable(innerProxyBackgroundImage!!)
        } else if (innerBackgroundImage != null) {
            Thumbnail.Fixed(innerBackgroundImage!!)
        } else {
            null
        }

    /**
     * Every field keeps its declared default here; uid stays uninitialized until deserialization
     * or an assignment sets it, so reading it earlier throws.
     */
    constructor() {}

    /**
     * The proxy image fields are not parameters and are private, so poster and background of
     * objects built here are only Fixed or null.
     */
    constructor(
        backgroundImage: String?,
        posterImage: String?,
        releaseYear: Int = 0,
        genres: Array<String>?,
        mpaa: String?,
        extras: Array<String>?,
        creators: Array<String>?,
        directors: Array<String>?,
        cast: Array<String>?,
        seasons: Array<SeriesSeason>?,
        video: VideoItem? = null,
        uid: String,
        title: String?,
        description: String?
    ) {
        this.innerBackgroundImage = backgroundImage
        this.innerPosterImage = posterImage
        this.releaseYear = releaseYear
        // Genres, creators, directors and cast are normalized to empty arrays so callers can
        // iterate them without a null check; mpaa, extras and seasons are stored as given.
        this.genres = genres ?: arrayOf()
        this.mpaa = mpaa
        this.extras = extras
        this.creators = creators ?: arrayOf()
        this.directors = directors ?: arrayOf()
        this.cast = cast ?: arrayOf()
        this.seasons = seasons
        this.video = video
        this.uid = uid
        this.title = title
        this.description = description
    }

    /**
     * A null array and a zero-length array both answer false, and hasExtras applies the same rule
     * to extras.
     */
    fun hasSeasons(): Boolean {
        return if (seasons != null) {
            seasons!!.size > 0
        } else {
            false
        }
    }

    fun hasExtras(): Boolean {
        return if (extras != null) {
            extras!!.size > 0
        } else {
            false
        }
    }
}
