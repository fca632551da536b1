/*
 * Builds a SeriesVideoItem by parsing the same JSON object twice with a private Gson: once into
 * the item with movieData skipped, then into MovieData, whose seasons decide hasSeries.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.SeriesVideoItem
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class SeriesVideoItemDeserializer : JsonDeserializer<SeriesVideoItem> {

    // Movie data is parsed separately from the same JSON object
    private var mGson: Gson = GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean = f.name == "movieData"

                override fun shouldSkipClass(clazz: Class<*>): Boolean = false
            })
            .create()

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SeriesVideoItem? {
        // Non-object JSON yields null instead of an exception.
        if (!json.isJsonObject) {
            return null
        }

        val item = mGson.fromJson(json, SeriesVideoItem::class.java)
        item.movieData = mGson.fromJson(json, MovieData::class.java)
        item.hasSeries = item.movieData?.hasSeasons() ?: false
        item.videoType = "series"
        
        return item
    }
}
