/*
 * Request body that sends a purchase receipt with its bundle, plan and action, with hand-written
 * equality, hashing and a shorter string form.
 */
package co.cytero.core.api.model.request

import com.google.gson.annotations.SerializedName

data class ReceiptRequest(
        @SerializedName("bundleId")
        val bundleId: String,
        @SerializedName("planType")
        val planType: String,
        @SerializedName("gatewayData")
        val gatewayData: GatewayData,
        @SerializedName("videoUid")
        val videoUid: String? = null,
        @SerializedName("action")
        val action: String
) {
    override fun equals(other: Any?): Boolean {
        if (other !is ReceiptRequest) return false
        return other.bundleId == bundleId && other.planType == planType &&
                other.gatewayData == gatewayData && other.videoUid == videoUid &&
                other.action == action
    }

    /**
     * Uses the same fields as equals. A null videoUid skips its mixing step instead of adding 0,
     * and equal objects still get equal hashes.
     */
    override fun hashCode(): Int {
        var result = bundleId.hashCode()
        result = 31 * result + planType.hashCode()
        result = 31 * result + gatewayData.hashCode()
        videoUid?.let { result = 31 * result + it.hashCode() }
        result = 31 * result + action.hashCode()
        return result
    }

    /**
     * Leaves out videoUid and action. gatewayData prints through its own toString, so its
     * signature does not show.
     */
    override fun toString(): String {
        return "ReceiptRequest [bundleId=$bundleId, planType=$planType, gatewayData=$gatewayData]"
    }
}
