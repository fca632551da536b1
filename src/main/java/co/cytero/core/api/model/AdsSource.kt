package co.cytero.core.api.model

import com.google.gson.JsonObject
import java.io.Serializable

/**
 * The ads source of one platform in an ads config (ads.source.<platform>):
 * {source, type: "vmap" | "vast", url, ...}. Every other text, number or boolean member is kept
 * in params for the ad URL builders.
 */
class AdsSource(json: JsonObject) : AdsItem, Serializable {

    override val source: String = json.text(SOURCE) ?: ""

    /** "vmap" or "vast"; a source without a type is taken as VAST. */
    val type: String = json.text(TYPE)?.lowercase() ?: TYPE_VAST

    /** The ad tag URL, when the source gives one. */
    val url: String? = json.text(URL)

    val params: Map<String, String> = json.entrySet()
        .filter { (key, value) -> key !in setOf(SOURCE, TYPE, URL) && value.isJsonPrimitive }
        .associate { (key, value) -> key to value.asString }

    override val isVmap: Boolean
        get() = type == TYPE_VMAP

    override val isVast: Boolean
        get() = type == TYPE_VAST

    override fun toString(): String = "AdsSource[source=$source, type=$type, url=$url]"

    private companion object {
        const val SOURCE = "source"
        const val TYPE = "type"
        const val URL = "url"
        const val TYPE_VMAP = "vmap"
        const val TYPE_VAST = "vast"

        fun JsonObject.text(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}
