/*
 * Gson model holding a single nullable id read from the JSON "id" field.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

data class AnonymousInfo(
        @SerializedName("id")
        val id: String?
)
