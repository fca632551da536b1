/*
 * Reads a search response shaped as hits.hits plus hits.total.value and turns each hit into a
 * video or moment VideoItem. A shared Gson parses dates in the given millisecond pattern with a
 * literal Z suffix.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.SearchVideosResponse
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int
import co.cytero.core.api.model.util.objAt
import co.cytero.core.api.model.util.string
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SearchVideosDeserializer : JsonDeserializer<SearchVideosResponse> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SearchVideosResponse {
        val jsonObject = json?.asJsonObject ?: return SearchVideosResponse(0, listOf())

        val hits = jsonObject.child("hits")?.array("hits")
        // total comes from the response, not from the parsed list, and is 0 when absent.
        val total = jsonObject.child("hits")?.child("total")?.int("value") ?: 0

        // Missing or empty hits give (0, empty) regardless of the reported total.
        if (hits != null && hits.size() > 0) {
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()

            // The type of the first hit decides how every hit is parsed
            val isMoment = hits.objAt(0)?.string("_type") == "cytero.moments"

            // Hits whose transform returns null are dropped; a mixed result set still goes through
            // the single parser picked from the first hit.
            val videos = hits.mapNotNull {
                val jsonObj = it.asJsonObject

                if (isMoment) {
                    VideoItem.transformMoment(gson, jsonObj)
                } else {
                    VideoItem.transformVideo(gson, jsonObj)
                }
            }

            return SearchVideosResponse(total, videos)
        }
        return SearchVideosResponse(0, listOf())
    }

}
