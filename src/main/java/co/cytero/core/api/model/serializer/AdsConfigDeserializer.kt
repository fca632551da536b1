/*
 * Builds an AdsConfig from a JSON object, filling each constructor argument from one key and
 * falling back to defaults when the input or a key is absent. The ad source goes through the Gson
 * context, while the other fields are read directly.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.util.boolean
import co.cytero.core.api.model.util.floatList
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class AdsConfigDeserializer : JsonDeserializer<AdsConfig> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AdsConfig {
        val jsonObject = json?.asJsonObject
        return AdsConfig(
                jsonObject?.get("frequency")?.asJsonArray?.map { Math.max(it.asInt, 1) }?.let {
                    if (it.isNotEmpty())
                        it
                    else
                        arrayListOf(0)                    
                } ?: arrayListOf(0),

                jsonObject?.floatList("offsets"),

                jsonObject?.boolean("enabled", false) ?: false,

                jsonObject?.get("source")?.let { if (it is JsonObject) context?.deserialize<AdsSource?>(it, AdsSource::class.java) else null },

                jsonObject?.get("hybridAskInterval")?.let { it.asLong }

        )
    }
}
