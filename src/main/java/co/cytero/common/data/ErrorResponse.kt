/*
 * Gson-mapped error reply carrying name, message and msg as strings.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("name") val name: String,
    @SerializedName("message") val message: String,
    @SerializedName("msg") val msg: String
)
