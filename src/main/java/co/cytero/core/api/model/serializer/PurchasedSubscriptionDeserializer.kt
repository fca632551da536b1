/*
 * Maps a subscription JSON object and its nested "purchase" object into a PurchasedSubscription.
 * Missing text fields mostly become empty strings, booleans become false and channels an empty
 * list, so only the two ids, the two prices and the expiry can be null.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.PurchasedSubscription
import co.cytero.core.api.model.util.optString
import co.cytero.core.util.DPLog
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.joda.time.DateTime
import java.lang.reflect.Type
import java.util.Date

class PurchasedSubscriptionDeserializer : JsonDeserializer<PurchasedSubscription> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PurchasedSubscription {
        val sub = json as? JsonObject
        val p = sub?.get("purchase") as? JsonObject
        val ch = sub?.get("channels") as? JsonArray
        val channels = ch?.map { it.asString }
        var validUntil: Date? = null
        // An expiry string that Joda cannot parse is logged, and validUntil stays null instead of
        // failing the whole subscription.
        p?.get("availableTo")?.asString?.let {
            try {
                validUntil = DateTime.parse(it).toDate()
            }
            catch (e: Exception) {
                DPLog.e(e, e.message)
            }
        }
        val price: String? = sub?.let {
            // The discounted annual price wins when present; otherwise the plain annual amount is
            // used.
            it.optString("discountedAnnualPrice") ?: it.optString("amountAnnual")
        }

        return PurchasedSubscription(
            sub?.get("_id")?.asString,
            p?.get("_id")?.asString,
            p?.get("name")?.asString ?: "",
            p?.get("description")?.asString ?: "",
            p?.get("isRecurring")?.asBoolean ?: false,
            p?.get("status")?.asString ?: "",
            validUntil,
            channels ?: listOf(),
            p?.get("planType")?.asString ?: "",
            sub?.let { it.optString("type") } ?: "UNKNOWN",
            sub?.get("price")?.asString,
            price
        )
    }

}
