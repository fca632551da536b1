/*
 * Selects the version block for the platform given at construction and wraps it in a
 * MinAppVersion, returning null when the JSON is null or has no entry under that platform key.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.MinAppVersion
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MinAppVersionDeserializer(private val platform: String) : JsonDeserializer<MinAppVersion> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MinAppVersion? {
        val root = json?.asJsonObject ?: return null

        val versionJson = root.getAsJsonObject(platform) ?: return null

        return MinAppVersion(versionJson)
    }
}
