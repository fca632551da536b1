/*
 * Pairs a purchase's receipt, parsed into a JSON object, with its signature for receipt requests.
 */
package co.cytero.core.api.model.request

import co.cytero.core.billing.PurchaseData

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

data class GatewayData(
        @SerializedName("receipt")
        val receipt: JsonObject,
        @SerializedName("signature")
        val signature: String
) {
    companion object {
        fun from(purchase: PurchaseData): GatewayData {
            // originalJson must parse to a JSON object, or else parsing or asJsonObject throws.
            val receiptJson = JsonParser().parse(purchase.originalJson).asJsonObject
            return GatewayData(receiptJson, purchase.signature)
        }
    }

    /**
     * Prints only the receipt and leaves the signature out.
     */
    override fun toString(): String {
        return "GatewayData [receipt=$receipt]"
    }
}
