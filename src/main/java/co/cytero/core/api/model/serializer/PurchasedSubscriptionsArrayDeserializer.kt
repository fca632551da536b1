/*
 * Deserializes a JSON array of subscriptions element by element through the Gson context, so the
 * adapter registered for PurchasedSubscription, if any, does the per-item work.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.PurchasedSubscription
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PurchasedSubscriptionsArrayDeserializer : JsonDeserializer<Array<PurchasedSubscription>> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Array<PurchasedSubscription> {
        // With no input or no context there is nothing to delegate to, so an empty array is
        // returned.
        if (json == null || context == null) {
            return arrayOf()
        }

        val jsonArray = json.asJsonArray
        val purchases = arrayListOf<PurchasedSubscription>()
        (0 until jsonArray.size()).forEach { i ->
            val item = jsonArray[i]
            val purchase: PurchasedSubscription? = context.deserialize(item.asJsonObject, PurchasedSubscription::class.java)
            // Elements that the context turns into null are left out.
            purchase?.let { purchases.add(it) }
        }

        return purchases.toTypedArray()
    }

}
