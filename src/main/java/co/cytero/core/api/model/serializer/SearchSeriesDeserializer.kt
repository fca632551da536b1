/*
 * Reads a search response shaped as hits.hits plus hits.total.value and turns each hit into a
 * series VideoItem.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.SearchSeriesResponse
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SearchSeriesDeserializer : JsonDeserializer<SearchSeriesResponse> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SearchSeriesResponse {
        val jsonObject = json?.asJsonObject ?: return SearchSeriesResponse(0, listOf())

        val hits = jsonObject.child("hits")?.array("hits")
        // total is the count the response reports, not the size of the parsed list, and it
        // defaults to 0.
        val total = jsonObject.child("hits")?.child("total")?.int("value") ?: 0

        // When hits is missing or empty, the result is (0, empty) even if a nonzero total was
        // reported.
        if (hits != null && hits.size() > 0) {
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()
                val transform = VideoItem::transformSeries
                // Hits that transformSeries turns into null are dropped, so the list can be
                // shorter than hits.
                val series = hits.mapNotNull {
                    transform(gson, it.asJsonObject)
                }
                return SearchSeriesResponse(total, series)
        }
        return SearchSeriesResponse(0, listOf())
    }

}
