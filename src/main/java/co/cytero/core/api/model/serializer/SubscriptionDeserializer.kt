/*
 * Turns one subscription bundle JSON object into a Subscription for the platform given at
 * construction. It returns null when the bundle is disabled or has no productId under appPlatforms
 * for that platform. The platform key decides which productId becomes the sku.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.boolean_
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int_
import co.cytero.core.api.model.util.optString
import co.cytero.core.api.model.util.string
import co.cytero.core.api.model.util.stringArray
import co.cytero.core.util.DPLog

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class SubscriptionDeserializer (
    private val platform: String
) : JsonDeserializer<Subscription> {

    val TAG = "CoreLogTags.API"

    /**
     * The enabled check runs before the product lookup, so a disabled bundle is logged and dropped
     * even if it has a productId.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Subscription? {
        // A null element yields a null Subscription instead of an exception.
        json ?: return null
        val obj = json.asJsonObject

        val name = obj.string("name")
        if (!obj.boolean_("enabled")) {
            DPLog.wt(TAG, "Bundle [%s] is not enabled", name)
            return null
        }

        val appPlatforms = obj.child("appPlatforms")
        // The path read is appPlatforms, then the constructor's platform key, then productId, so
        // the same JSON can give a different sku for each platform.
        val platformObject = appPlatforms?.child(platform)
        val productId = platformObject?.string("productId")

        if (productId == null) {
            DPLog.wt(TAG, "Bundle [%s] product is null", name)
            return null
        }

        val paymentPlan = obj.child("bundlePaymentPlan")
        val planType = paymentPlan?.string("planType") ?: ""

        val plans = paymentPlan?.array("plans")
        // Only the first entry of plans is read, and an absent or empty array leaves the type as
        // an empty string.
        val element = plans?.firstOrNull()
        val planObject = element?.asJsonObject
        val planTypeName = planObject?.string("type") ?: ""

        // The discounted value wins whenever optString returns non-null for it, and both price
        // fields can end up null.
        val price = obj.optString("discountedPrice") ?: obj.optString("amount")
        val discountedAnnualPrice = obj.optString("discountedAnnualPrice") ?: obj.optString("amountAnnual")
        // The trial fields are read only when trialPeriod is true; otherwise the duration is 0 and
        // the unit is null.
        val trialPeriod = obj.boolean_("trialPeriod")

        return Subscription(
            id                   = obj.string("_id"),
            sku                  = productId,
            name                 = name,
            description          = obj.optString("description"),
            price                = price,
            annualPrice          = discountedAnnualPrice,
            trialDuration        = if (trialPeriod) obj.int_("trialDuration") else 0,
            trialDurationUnit    = if (trialPeriod) obj.string("trialDurationUnit") else null,
            paymentFrequency     = planType,
            paymentFrequencyType = planTypeName,
            channels             = obj.stringArray("channels"),
            type                 = obj.optString("type") ?: "UNKNOWN"
        )
    }
}
